/*
 * Composite primary key embedded in Treceivedmovement, pairing a String numeromensaje with an
 * Integer srecibomovimiento. It is Serializable and compares by value in equals and hashCode, so
 * the persistence provider and hash-based collections treat two keys with the same pair as one
 * row. The empty constructor leaves both parts null; the two-argument one sets them together.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TreceivedmovementKey implements Serializable {

    private String numeromensaje;
    private Integer srecibomovimiento;

    public TreceivedmovementKey() {
    }

    public TreceivedmovementKey(String numeromensaje, Integer srecibomovimiento) {
        this.numeromensaje = numeromensaje;
        this.srecibomovimiento = srecibomovimiento;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getSrecibomovimiento() {
        return srecibomovimiento;
    }

    public void setSrecibomovimiento(Integer srecibomovimiento) {
        this.srecibomovimiento = srecibomovimiento;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TreceivedmovementKey)) {
            return false;
        }
        TreceivedmovementKey other = (TreceivedmovementKey) o;
        // The Integer part compares through Integer.equals, by value: two separate Integer objects
        // holding 500 are equal here, even though == between them would be false outside the
        // cached -128 to 127 range.
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(srecibomovimiento, other.srecibomovimiento);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals uses, so equal keys share a hash; changing either
        // while the key is in a HashSet or HashMap strands it under its old hash.
        return Objects.hash(numeromensaje, srecibomovimiento);
    }
}
