/*
 * Embeddable composite key for Tuser, made of cusuario and fhasta. equals and hashCode both cover
 * the two fields, so equal keys hash alike, and the same cusuario can appear in several rows with
 * different fhasta values. It is Serializable, as JPA requires.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TuserKey implements Serializable {

    private String cusuario;
    private Timestamp fhasta;

    public TuserKey() {
    }

    public TuserKey(String cusuario, Timestamp fhasta) {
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
        if (!(o instanceof TuserKey)) {
            return false;
        }
        TuserKey other = (TuserKey) o;
        // Both fields are compared with Objects.equals, so null matches only null. fhasta
        // comparison includes nanoseconds.
        return Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is 961 (1, then 31, then 961).
        return Objects.hash(cusuario, fhasta);
    }
}
