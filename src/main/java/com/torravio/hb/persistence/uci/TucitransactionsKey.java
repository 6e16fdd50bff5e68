/*
 * Six-field composite key of Tucitransactions: an Integer cpersona_compania, the strings
 * csubsistema, ctransaccion, versiontransaccion and tipomensaje, and an Integer sucitransaccion.
 * It works like TtransactionitemstructureKey but starts with cpersona_compania instead of ccanal
 * and ends with sucitransaccion instead of rubro. Equality and hashing use all six fields by
 * value, so rows that share the first five parts are told apart only by sucitransaccion.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TucitransactionsKey implements Serializable {

    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String tipomensaje;
    /**
     * Compared through Objects.equals, so equal values match even when they are separate Integer
     * objects.
     */
    private Integer sucitransaccion;

    /**
     * No-argument constructor required by JPA; all six parts start null.
     */
    public TucitransactionsKey() {
    }

    /**
     * Parameters follow the declared field order; the four middle Strings can be swapped without a
     * compile error, which yields a different key.
     */
    public TucitransactionsKey(Integer cpersona_compania, String csubsistema, String ctransaccion, String versiontransaccion,
            String tipomensaje, Integer sucitransaccion) {
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.tipomensaje = tipomensaje;
        this.sucitransaccion = sucitransaccion;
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

    public String getTipomensaje() {
        return tipomensaje;
    }

    public void setTipomensaje(String tipomensaje) {
        this.tipomensaje = tipomensaje;
    }

    public Integer getSucitransaccion() {
        return sucitransaccion;
    }

    public void setSucitransaccion(Integer sucitransaccion) {
        this.sucitransaccion = sucitransaccion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TucitransactionsKey)) {
            return false;
        }
        TucitransactionsKey other = (TucitransactionsKey) o;
        // Stops at the first differing field; a null part equals only another null part.
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(tipomensaje, other.tipomensaje) && Objects.equals(sucitransaccion, other.sucitransaccion);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, in the same order; null parts hash to 0 instead of
        // throwing.
        return Objects.hash(cpersona_compania, csubsistema, ctransaccion, versiontransaccion, tipomensaje, sucitransaccion);
    }
}
