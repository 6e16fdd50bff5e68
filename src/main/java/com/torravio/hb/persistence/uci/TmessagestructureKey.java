/*
 * Composite primary key embedded in Tmessagestructure, pairing a String cestructura with a
 * Timestamp fhasta, so the same cestructura can appear in several rows that differ only in fhasta.
 * It is Serializable and compares by value in equals and hashCode, as JPA requires of key classes.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmessagestructureKey implements Serializable {

    private String cestructura;
    private Timestamp fhasta;

    public TmessagestructureKey() {
    }

    /**
     * Sets both parts at once; the empty constructor above leaves both null for the provider.
     */
    public TmessagestructureKey(String cestructura, Timestamp fhasta) {
        this.cestructura = cestructura;
        this.fhasta = fhasta;
    }

    public String getCestructura() {
        return cestructura;
    }

    public void setCestructura(String cestructura) {
        this.cestructura = cestructura;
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
        if (!(o instanceof TmessagestructureKey)) {
            return false;
        }
        TmessagestructureKey other = (TmessagestructureKey) o;
        // fhasta compares through Timestamp.equals, which includes nanoseconds, so two Timestamps
        // one nanosecond apart make the keys unequal; two null parts count as equal.
        return Objects.equals(cestructura, other.cestructura) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals uses, so equal keys share a hash; changing one while
        // the key is in a hash-based collection files it under the wrong hash.
        return Objects.hash(cestructura, fhasta);
    }
}
