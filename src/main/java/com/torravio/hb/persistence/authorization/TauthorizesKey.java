/*
 * Embeddable composite key for Tauthorizes. Two keys are equal when both cusuario and fhasta are
 * equal.
 */
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TauthorizesKey implements Serializable {

    private String cusuario;
    private Timestamp fhasta;

    /**
     * JPA needs the public no-argument constructor to build the key when it loads a row.
     */
    public TauthorizesKey() {
    }

    public TauthorizesKey(String cusuario, Timestamp fhasta) {
        this.cusuario = cusuario;
        this.fhasta = fhasta;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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
        if (!(o instanceof TauthorizesKey)) {
            return false;
        }
        TauthorizesKey other = (TauthorizesKey) o;
        // Objects.equals counts two nulls as equal. Timestamp.equals also compares nanoseconds, so
        // fhasta has to match exactly.
        return Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(cusuario, fhasta);
    }
}
