/*
 * Embeddable composite key for Taccount. Two keys are equal when ccuenta, fhasta and
 * cpersona_compania are all equal.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountKey implements Serializable {

    private String ccuenta;
    /**
     * Part of the key, so rows with the same ccuenta and company but different fhasta values are
     * distinct rows.
     */
    private Timestamp fhasta;
    private Integer cpersona_compania;

    /**
     * JPA needs the public no-argument constructor to build the key when it loads a row.
     */
    public TaccountKey() {
    }

    public TaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaccountKey)) {
            return false;
        }
        TaccountKey other = (TaccountKey) o;
        // Objects.equals counts two nulls as equal. Timestamp.equals also compares nanoseconds, so
        // values that differ only below the millisecond do not match.
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys give equal hashes.
        return Objects.hash(ccuenta, fhasta, cpersona_compania);
    }
}
