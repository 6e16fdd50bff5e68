/*
 * Embeddable composite key for Taccountforpayment. Two keys are equal when both ccuenta and fhasta
 * are equal, with nulls counted as equal to each other.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountforpaymentKey implements Serializable {

    private String ccuenta;
    private Timestamp fhasta;

    /**
     * JPA needs the public no-argument constructor to build the key when it loads a row.
     */
    public TaccountforpaymentKey() {
    }

    public TaccountforpaymentKey(String ccuenta, Timestamp fhasta) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaccountforpaymentKey)) {
            return false;
        }
        TaccountforpaymentKey other = (TaccountforpaymentKey) o;
        // Timestamp.equals also compares nanoseconds, so two fhasta values a fraction of a
        // millisecond apart count as different keys.
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hash-based sets and maps
        // consistent.
        return Objects.hash(ccuenta, fhasta);
    }
}
