/*
 * Maps rows of the TERMINAL table to an entity keyed by TerminalKey, which pairs cterminal with a
 * Timestamp. The entity holds seven plain columns: five Strings and two Integers.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TERMINAL")
public class Terminal {

    /**
     * The key is the pair, so several rows can share cterminal when their fhasta differs. Finding
     * rows by cterminal alone needs a query; find needs the full key.
     */
    @EmbeddedId
    private TerminalKey pk;
    private String ipaddress;
    private String carea;
    /**
     * csucursal and coficina are boxed Integers, so a NULL column loads as null. Unboxing either
     * into an int without a check throws NullPointerException.
     */
    private Integer csucursal;
    private Integer coficina;
    private String cimpresora_validacion;
    private String cimpresora_documentos;
    private String cimpresora_reportes;

    public Terminal() {
    }

    public TerminalKey getPk() {
        return pk;
    }

    public void setPk(TerminalKey pk) {
        this.pk = pk;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getCarea() {
        return carea;
    }

    public void setCarea(String carea) {
        this.carea = carea;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public String getCimpresora_validacion() {
        return cimpresora_validacion;
    }

    public void setCimpresora_validacion(String cimpresora_validacion) {
        this.cimpresora_validacion = cimpresora_validacion;
    }

    public String getCimpresora_documentos() {
        return cimpresora_documentos;
    }

    public void setCimpresora_documentos(String cimpresora_documentos) {
        this.cimpresora_documentos = cimpresora_documentos;
    }

    public String getCimpresora_reportes() {
        return cimpresora_reportes;
    }

    public void setCimpresora_reportes(String cimpresora_reportes) {
        this.cimpresora_reportes = cimpresora_reportes;
    }
}
