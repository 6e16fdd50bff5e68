/*
 * Embeddable composite key for Timpressionstransaction: csubsistema, ctransaccion,
 * versiontransaccion, cpersona_compania and stransaccionimpresion. It has no Timestamp part, so
 * nanosecond precision never affects its equality. equals and hashCode use all five fields in the
 * same order, so equal keys hash alike. It is Serializable, as JPA requires of composite keys.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TimpressionstransactionKey implements Serializable {

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer cpersona_compania;
    /**
     * Part of the key, so rows that share the other four fields are told apart only by this
     * number.
     */
    private Integer stransaccionimpresion;

    public TimpressionstransactionKey() {
    }

    /**
     * Three Strings come first, then two Integers; swapping arguments of the same type compiles
     * and builds a different key.
     */
    public TimpressionstransactionKey(String csubsistema, String ctransaccion, String versiontransaccion, Integer cpersona_compania,
            Integer stransaccionimpresion) {
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.cpersona_compania = cpersona_compania;
        this.stransaccionimpresion = stransaccionimpresion;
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

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getStransaccionimpresion() {
        return stransaccionimpresion;
    }

    public void setStransaccionimpresion(Integer stransaccionimpresion) {
        this.stransaccionimpresion = stransaccionimpresion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimpressionstransactionKey)) {
            return false;
        }
        TimpressionstransactionKey other = (TimpressionstransactionKey) o;
        // Objects.equals handles nulls, so a null field matches only null. Comparison stops at the
        // first differing field.
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(stransaccionimpresion, other.stransaccionimpresion);
    }

    @Override
    public int hashCode() {
        // With all five fields null the hash runs 1, 31, 961, 29791, 923521, 28629151.
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, cpersona_compania, stransaccionimpresion);
    }
}
