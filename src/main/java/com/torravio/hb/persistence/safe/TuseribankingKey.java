package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Embeddable composite key for Tuseribanking: cpersona_compania, cpersona, fhasta and
 * numerotarjeta. equals and hashCode both use all four fields, so keys that compare equal hash
 * alike. It is Serializable, as JPA requires of composite keys. Rows for one cpersona with
 * different numerotarjeta or fhasta values are distinct entities.
 */
@Embeddable
public class TuseribankingKey implements Serializable {

    private Integer cpersona_compania;
    private Integer cpersona;
    private Timestamp fhasta;
    private String numerotarjeta;

    public TuseribankingKey() {
    }

    /**
     * cpersona_compania and cpersona are both Integer and adjacent, so swapping them compiles and
     * silently builds a different key.
     */
    public TuseribankingKey(Integer cpersona_compania, Integer cpersona, Timestamp fhasta, String numerotarjeta) {
        this.cpersona_compania = cpersona_compania;
        this.cpersona = cpersona;
        this.fhasta = fhasta;
        this.numerotarjeta = numerotarjeta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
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

    public String getNumerotarjeta() {
        return numerotarjeta;
    }

    public void setNumerotarjeta(String numerotarjeta) {
        this.numerotarjeta = numerotarjeta;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TuseribankingKey)) {
            return false;
        }
        TuseribankingKey other = (TuseribankingKey) o;
        // Each field is compared with Objects.equals, so nulls match only nulls. The chain stops
        // at the first mismatch, and fhasta also compares nanoseconds.
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cpersona, other.cpersona) && Objects.equals(fhasta, other.fhasta) && Objects.equals(numerotarjeta, other.numerotarjeta);
    }

    @Override
    public int hashCode() {
        // With all four fields null the value is 923521 (1, 31, 961, 29791, 923521).
        return Objects.hash(cpersona_compania, cpersona, fhasta, numerotarjeta);
    }
}
