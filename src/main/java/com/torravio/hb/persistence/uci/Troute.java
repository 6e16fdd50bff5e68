/*
 * JPA entity for table TROUTE, identified by the embedded TrouteKey; the other columns default to
 * the field names because only pk carries a mapping annotation. The fields come in two parallel
 * sets, one ending in destino and one in copia, each holding a ccanal, a cdispositivo, a respuesta
 * device, a transformacion and its parametros, plus a single Integer tiempoespera shared by both.
 * The class is a plain holder: every getter and setter reads or writes one field with no checks,
 * and it enforces no rule about which set must be filled.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TROUTE")
public class Troute {

    @EmbeddedId
    private TrouteKey pk;
    private String ccanal_destino;
    private String cdispositivo_destino;
    private String cdispositivo_destinorespuesta;
    private String transdestinoparametros;
    private String transformaciondestino;
    /**
     * Integer rather than int, so an empty column reads back as null instead of 0; unboxing it
     * without a null check throws NullPointerException.
     */
    private Integer tiempoespera;
    /**
     * The copia fields mirror the destino fields one for one; nothing here flags whether the copia
     * set is in use, so null values are the only sign that it is empty.
     */
    private String ccanal_copia;
    private String cdispositivo_copia;
    private String cdispositivo_copiarespuesta;
    private String transcopiaparametros;
    private String transformacioncopia;

    /**
     * No-argument constructor required by JPA; every field, pk included, starts null.
     */
    public Troute() {
    }

    public TrouteKey getPk() {
        return pk;
    }

    public void setPk(TrouteKey pk) {
        this.pk = pk;
    }

    public String getCcanal_destino() {
        return ccanal_destino;
    }

    public void setCcanal_destino(String ccanal_destino) {
        this.ccanal_destino = ccanal_destino;
    }

    public String getCdispositivo_destino() {
        return cdispositivo_destino;
    }

    public void setCdispositivo_destino(String cdispositivo_destino) {
        this.cdispositivo_destino = cdispositivo_destino;
    }

    public String getCdispositivo_destinorespuesta() {
        return cdispositivo_destinorespuesta;
    }

    public void setCdispositivo_destinorespuesta(String cdispositivo_destinorespuesta) {
        this.cdispositivo_destinorespuesta = cdispositivo_destinorespuesta;
    }

    public String getTransdestinoparametros() {
        return transdestinoparametros;
    }

    public void setTransdestinoparametros(String transdestinoparametros) {
        this.transdestinoparametros = transdestinoparametros;
    }

    public String getTransformaciondestino() {
        return transformaciondestino;
    }

    public void setTransformaciondestino(String transformaciondestino) {
        this.transformaciondestino = transformaciondestino;
    }

    public Integer getTiempoespera() {
        return tiempoespera;
    }

    public void setTiempoespera(Integer tiempoespera) {
        this.tiempoespera = tiempoespera;
    }

    public String getCcanal_copia() {
        return ccanal_copia;
    }

    public void setCcanal_copia(String ccanal_copia) {
        this.ccanal_copia = ccanal_copia;
    }

    public String getCdispositivo_copia() {
        return cdispositivo_copia;
    }

    public void setCdispositivo_copia(String cdispositivo_copia) {
        this.cdispositivo_copia = cdispositivo_copia;
    }

    public String getCdispositivo_copiarespuesta() {
        return cdispositivo_copiarespuesta;
    }

    public void setCdispositivo_copiarespuesta(String cdispositivo_copiarespuesta) {
        this.cdispositivo_copiarespuesta = cdispositivo_copiarespuesta;
    }

    public String getTranscopiaparametros() {
        return transcopiaparametros;
    }

    public void setTranscopiaparametros(String transcopiaparametros) {
        this.transcopiaparametros = transcopiaparametros;
    }

    public String getTransformacioncopia() {
        return transformacioncopia;
    }

    public void setTransformacioncopia(String transformacioncopia) {
        this.transformacioncopia = transformacioncopia;
    }
}
