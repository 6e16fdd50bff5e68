package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Embeddable composite key for Tsubrogateusercompany: cusuario_subrogado, fhasta and cusuario.
 * equals and hashCode use these three fields, so equal keys hash alike. It is Serializable, as JPA
 * requires of composite keys, and it is the entity's entire content.
 */
@Embeddable
public class TsubrogateusercompanyKey implements Serializable {

    private String cusuario_subrogado;
    private Timestamp fhasta;
    private String cusuario;

    public TsubrogateusercompanyKey() {
    }

    /**
     * Order is cusuario_subrogado, fhasta, cusuario. The two user Strings sit on either side of
     * the Timestamp, and passing them reversed compiles and produces a different key.
     */
    public TsubrogateusercompanyKey(String cusuario_subrogado, Timestamp fhasta, String cusuario) {
        this.cusuario_subrogado = cusuario_subrogado;
        this.fhasta = fhasta;
        this.cusuario = cusuario;
    }

    public String getCusuario_subrogado() {
        return cusuario_subrogado;
    }

    public void setCusuario_subrogado(String cusuario_subrogado) {
        this.cusuario_subrogado = cusuario_subrogado;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TsubrogateusercompanyKey)) {
            return false;
        }
        TsubrogateusercompanyKey other = (TsubrogateusercompanyKey) o;
        // Objects.equals treats two nulls as equal. Swapping cusuario_subrogado and cusuario
        // yields an unequal key, since each field is compared only with its counterpart.
        return Objects.equals(cusuario_subrogado, other.cusuario_subrogado) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cusuario, other.cusuario);
    }

    @Override
    public int hashCode() {
        // With all three fields null the hash is 29791. The setters change the hash, so keys must
        // not change while held in hash collections.
        return Objects.hash(cusuario_subrogado, fhasta, cusuario);
    }
}
