/*
 * Embeddable composite key for Tusersesion, made of cusuario, fhasta and csesion. equals and
 * hashCode use all three, so equal keys hash alike. It is Serializable, as JPA requires of
 * composite keys.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TusersesionKey implements Serializable {

    private String cusuario;
    private Timestamp fhasta;
    private String csesion;

    public TusersesionKey() {
    }

    /**
     * cusuario and csesion are both String and sit on either side of fhasta; passing them in the
     * wrong slots compiles.
     */
    public TusersesionKey(String cusuario, Timestamp fhasta, String csesion) {
        this.cusuario = cusuario;
        this.fhasta = fhasta;
        this.csesion = csesion;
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

    public String getCsesion() {
        return csesion;
    }

    public void setCsesion(String csesion) {
        this.csesion = csesion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TusersesionKey)) {
            return false;
        }
        TusersesionKey other = (TusersesionKey) o;
        // Objects.equals matches nulls only with nulls. Timestamp equality covers nanoseconds.
        return Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta) && Objects.equals(csesion, other.csesion);
    }

    @Override
    public int hashCode() {
        // With all three fields null the hash is 29791. Setters change it, so do not mutate a key
        // held in a hash collection.
        return Objects.hash(cusuario, fhasta, csesion);
    }
}
