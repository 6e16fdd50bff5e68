package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Embeddable composite key for Tnotificationuser, made of cpersona_compania, cusuario and
 * fnotificacion. equals and hashCode cover the same three fields, so keys that compare equal hash
 * alike. It is Serializable, as JPA requires of composite keys. Two notifications for the same
 * cpersona_compania and cusuario are distinct rows only if their fnotificacion Timestamps differ.
 */
@Embeddable
public class TnotificationuserKey implements Serializable {

    private Integer cpersona_compania;
    private String cusuario;
    private Timestamp fnotificacion;

    public TnotificationuserKey() {
    }

    /**
     * Argument order matches the field order used by equals and hashCode.
     */
    public TnotificationuserKey(Integer cpersona_compania, String cusuario, Timestamp fnotificacion) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.fnotificacion = fnotificacion;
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

    public Timestamp getFnotificacion() {
        return fnotificacion;
    }

    public void setFnotificacion(Timestamp fnotificacion) {
        this.fnotificacion = fnotificacion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TnotificationuserKey)) {
            return false;
        }
        TnotificationuserKey other = (TnotificationuserKey) o;
        // Nulls are compared with Objects.equals, so null equals only null. fnotificacion must
        // match down to the nanosecond, because Timestamp.equals compares nanos too.
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cusuario, other.cusuario) && Objects.equals(fnotificacion, other.fnotificacion);
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is 29791 (1, 31, 961, 29791). Changing any field
        // through a setter changes the hash.
        return Objects.hash(cpersona_compania, cusuario, fnotificacion);
    }
}
