/*
 * Composite primary key embedded in Transactionid, built from three String parts. It is
 * Serializable and compares by value in equals and hashCode, as JPA requires of key classes, so
 * the provider and hash-based collections treat two keys with the same three Strings as the same
 * row. The empty constructor leaves all parts null for the provider; the three-argument one fills
 * them at once.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TransactionidKey implements Serializable {

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public TransactionidKey() {
    }

    /**
     * All three parameters are Strings in field order, so passing them in another order compiles
     * yet yields a different key.
     */
    public TransactionidKey(String csubsistema, String ctransaccion, String versiontransaccion) {
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransactionidKey)) {
            return false;
        }
        TransactionidKey other = (TransactionidKey) o;
        // Objects.equals compares each part by String value, with two nulls counting as equal; a
        // null or non-TransactionidKey argument has already returned false above.
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping equal keys at equal hashes; mutating a
        // part while the key sits in a hash-based collection leaves it under the old hash.
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion);
    }
}
