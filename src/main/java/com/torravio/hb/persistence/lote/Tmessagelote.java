/*
 * Maps the TLOTEMENSAJES table to an entity keyed by TmessageloteKey. The nine-argument
 * constructor fills the key and eight fields, from cpersona_compania through cestructura.
 * cusuario_proceso, ctipolote and comentarios start null and are set later through setters. JPA
 * accesses the fields directly because @EmbeddedId is placed on a field, so the getters and
 * setters serve other callers only.
 */
package com.torravio.hb.persistence.lote;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTEMENSAJES")
public class Tmessagelote {

    @EmbeddedId
    private TmessageloteKey pk;
    /**
     * cpersona_compania and cpersona_companiatransaccion are separate Integer columns, taken in
     * the second and sixth constructor positions, so keep them apart when calling it.
     */
    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer cpersona_companiatransaccion;
    /**
     * csucursal and coficina are boxed, so a NULL column loads as null, not 0.
     */
    private Integer csucursal;
    private Integer coficina;
    private String cestructura;
    private String cusuario_proceso;
    private String ctipolote;
    /**
     * length = 4000 only affects generated DDL; nothing here trims comentarios before it is
     * written.
     */
    @Column(length = 4000)
    private String comentarios;

    /**
     * JPA needs this public no-arg constructor to build instances when it loads rows.
     */
    public Tmessagelote() {
    }

    /**
     * Three String parameters in a row (csubsistema, ctransaccion, versiontransaccion) mean a call
     * with them in the wrong order still compiles and stores values in the wrong columns.
     */
    public Tmessagelote(TmessageloteKey pk, Integer cpersona_compania, String csubsistema, String ctransaccion,
            String versiontransaccion, Integer cpersona_companiatransaccion, Integer csucursal,
            Integer coficina, String cestructura) {
        this.pk = pk;
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.cpersona_companiatransaccion = cpersona_companiatransaccion;
        this.csucursal = csucursal;
        this.coficina = coficina;
        this.cestructura = cestructura;
    }

    public TmessageloteKey getPk() {
        return pk;
    }

    public void setPk(TmessageloteKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public Integer getCpersona_companiatransaccion() {
        return cpersona_companiatransaccion;
    }

    public void setCpersona_companiatransaccion(Integer cpersona_companiatransaccion) {
        this.cpersona_companiatransaccion = cpersona_companiatransaccion;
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

    public String getCestructura() {
        return cestructura;
    }

    public void setCestructura(String cestructura) {
        this.cestructura = cestructura;
    }

    public String getCusuario_proceso() {
        return cusuario_proceso;
    }

    public void setCusuario_proceso(String cusuario_proceso) {
        this.cusuario_proceso = cusuario_proceso;
    }

    public String getCtipolote() {
        return ctipolote;
    }

    public void setCtipolote(String ctipolote) {
        this.ctipolote = ctipolote;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }
}
