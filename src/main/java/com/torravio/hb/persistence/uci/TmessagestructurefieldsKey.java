/*
 * Composite primary key embedded in Tmessagestructurefields, made of the Strings cestructura and
 * cnombre plus the Timestamp fhasta. It is Serializable and compares by value in equals and
 * hashCode, so the provider and hash-based collections treat two keys with equal parts as one row.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmessagestructurefieldsKey implements Serializable {

    private String cestructura;
    private String cnombre;
    private Timestamp fhasta;

    public TmessagestructurefieldsKey() {
    }

    /**
     * Arguments follow field order; cestructura and cnombre are both Strings, so swapping them
     * compiles but gives a different key.
     */
    public TmessagestructurefieldsKey(String cestructura, String cnombre, Timestamp fhasta) {
        this.cestructura = cestructura;
        this.cnombre = cnombre;
        this.fhasta = fhasta;
    }

    public String getCestructura() {
        return cestructura;
    }

    public void setCestructura(String cestructura) {
        this.cestructura = cestructura;
    }

    public String getCnombre() {
        return cnombre;
    }

    public void setCnombre(String cnombre) {
        this.cnombre = cnombre;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TmessagestructurefieldsKey)) {
            return false;
        }
        TmessagestructurefieldsKey other = (TmessagestructurefieldsKey) o;
        // All three parts must match; fhasta compares through Timestamp.equals, nanoseconds
        // included, and two nulls in a part count as equal.
        return Objects.equals(cestructura, other.cestructura) && Objects.equals(cnombre, other.cnombre) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals uses, keeping equal keys at equal hashes; mutating a
        // part while the key is stored in a HashSet or HashMap leaves it under its old hash.
        return Objects.hash(cestructura, cnombre, fhasta);
    }
}
