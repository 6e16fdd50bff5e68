/*
 * Composite identifier of a person row: a numeric person code plus a timestamp, so one person code
 * can have several rows that differ only in that timestamp. Both fields take part in equals and
 * hashCode by value.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonKey implements Serializable {

    private Integer cpersona;
    private Timestamp fhasta;

    public TpersonKey() {
    }

    public TpersonKey(Integer cpersona, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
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
        if (!(o instanceof TpersonKey)) {
            return false;
        }
        TpersonKey other = (TpersonKey) o;
        // Timestamp.equals also compares nanoseconds, so two timestamps that differ only below the
        // millisecond give different keys.
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, fhasta);
    }
}
