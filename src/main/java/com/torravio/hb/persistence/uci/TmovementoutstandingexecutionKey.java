/*
 * Composite key made of a numeromensaje string, an Integer secuencia and a Timestamp fhasta,
 * marked @Embeddable so JPA maps its three fields to columns of whatever entity embeds it. Keys
 * are compared by value: equals and hashCode read the same three fields, so two keys built
 * separately from equal parts find the same row or map entry.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmovementoutstandingexecutionKey implements Serializable {

    private String numeromensaje;
    private Integer secuencia;
    private Timestamp fhasta;

    /**
     * No-argument constructor needed by JPA to create the key before filling it; all three fields
     * stay null until set.
     */
    public TmovementoutstandingexecutionKey() {
    }

    public TmovementoutstandingexecutionKey(String numeromensaje, Integer secuencia, Timestamp fhasta) {
        this.numeromensaje = numeromensaje;
        this.secuencia = secuencia;
        this.fhasta = fhasta;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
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
        if (!(o instanceof TmovementoutstandingexecutionKey)) {
            return false;
        }
        TmovementoutstandingexecutionKey other = (TmovementoutstandingexecutionKey) o;
        // Objects.equals counts two nulls as equal, and Timestamp equality also compares
        // nanoseconds, so fhasta values that differ only below a millisecond make the keys
        // unequal.
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(secuencia, other.secuencia) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals reads, so equal keys hash alike; changing a
        // field through a setter while the key sits in a hash-based collection leaves it under the
        // old hash.
        return Objects.hash(numeromensaje, secuencia, fhasta);
    }
}
