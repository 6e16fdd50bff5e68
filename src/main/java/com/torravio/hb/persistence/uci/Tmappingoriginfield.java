/*
 * Maps rows of the TMAPPINGORIGINFIELD table to a JPA entity identified by the composite
 * TmappingoriginfieldKey in pk. Besides the key it holds two Integer columns, orden and
 * registro_origen, and three String columns, tabla, campo and detalle, all passed through
 * unchanged by plain getters and setters.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMAPPINGORIGINFIELD")
public class Tmappingoriginfield {

    @EmbeddedId
    private TmappingoriginfieldKey pk;
    /**
     * orden and registro_origen are Integer wrappers: a null column yields null, and unboxing it
     * into an int, for example while sorting by orden, throws NullPointerException.
     */
    private Integer orden;
    private Integer registro_origen;
    private String tabla;
    private String campo;
    private String detalle;

    /**
     * Required by JPA to create the entity on load; every field is null until set.
     */
    public Tmappingoriginfield() {
    }

    public TmappingoriginfieldKey getPk() {
        return pk;
    }

    public void setPk(TmappingoriginfieldKey pk) {
        this.pk = pk;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }

    public Integer getRegistro_origen() {
        return registro_origen;
    }

    public void setRegistro_origen(Integer registro_origen) {
        this.registro_origen = registro_origen;
    }

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    public String getCampo() {
        return campo;
    }

    public void setCampo(String campo) {
        this.campo = campo;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }
}
