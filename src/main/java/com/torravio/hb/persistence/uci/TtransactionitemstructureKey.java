/*
 * Six-field composite key of Ttransactionitemstructure: ccanal, csubsistema, ctransaccion,
 * versiontransaccion, an Integer rubro and tipomensaje. Instances are mutable holders compared by
 * value; equals and hashCode read all six fields, so two keys that differ only in rubro or
 * tipomensaje identify different rows. The full constructor takes the fields in declaration order,
 * the same order in which equals checks them.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtransactionitemstructureKey implements Serializable {

    private String ccanal;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    /**
     * Compared through Objects.equals rather than ==, so two separate Integer objects with the
     * same rubro value still match, even outside the small-value cache.
     */
    private Integer rubro;
    private String tipomensaje;

    /**
     * No-argument constructor required by JPA; all six parts start null.
     */
    public TtransactionitemstructureKey() {
    }

    /**
     * Five of the six parameters are Strings, so swapping two of them still compiles and silently
     * builds a different key.
     */
    public TtransactionitemstructureKey(String ccanal, String csubsistema, String ctransaccion, String versiontransaccion, Integer rubro,
            String tipomensaje) {
        this.ccanal = ccanal;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.rubro = rubro;
        this.tipomensaje = tipomensaje;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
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

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer rubro) {
        this.rubro = rubro;
    }

    public String getTipomensaje() {
        return tipomensaje;
    }

    public void setTipomensaje(String tipomensaje) {
        this.tipomensaje = tipomensaje;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TtransactionitemstructureKey)) {
            return false;
        }
        TtransactionitemstructureKey other = (TtransactionitemstructureKey) o;
        // Stops at the first differing field; nulls on both sides count as equal.
        return Objects.equals(ccanal, other.ccanal) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(rubro, other.rubro) && Objects.equals(tipomensaje, other.tipomensaje);
    }

    @Override
    public int hashCode() {
        // Objects.hash hashes the six fields as an array, the same way as Arrays.hashCode, so null
        // parts hash to 0 instead of throwing.
        return Objects.hash(ccanal, csubsistema, ctransaccion, versiontransaccion, rubro, tipomensaje);
    }
}
