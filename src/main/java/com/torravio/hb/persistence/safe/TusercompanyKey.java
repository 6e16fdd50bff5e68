package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Embeddable composite key for Tusercompany, made of cpersona_compania, cusuario and fhasta.
 * equals and hashCode use all three, so equal keys hash alike. It is Serializable, as JPA requires
 * of composite keys. Its shape matches TnotificationuserKey except that the Timestamp part is
 * fhasta here.
 */
@Embeddable
public class TusercompanyKey implements Serializable {

    private Integer cpersona_compania;
    private String cusuario;
    private Timestamp fhasta;

    public TusercompanyKey() {
    }

    /**
     * Argument order is cpersona_compania, cusuario, fhasta, the same order equals and hashCode
     * use.
     */
    public TusercompanyKey(Integer cpersona_compania, String cusuario, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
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
        if (!(o instanceof TusercompanyKey)) {
            return false;
        }
        TusercompanyKey other = (TusercompanyKey) o;
        // Objects.equals matches nulls only with nulls. fhasta equality, through Timestamp.equals,
        // also requires equal nanoseconds.
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // With all three fields null this yields 29791. Mutating a field after the key is placed
        // in a HashMap or HashSet makes it unfindable there.
        return Objects.hash(cpersona_compania, cusuario, fhasta);
    }
}
