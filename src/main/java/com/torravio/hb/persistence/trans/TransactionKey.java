/*
 * Composite primary key embedded in Transaction, made of one Timestamp and three Strings that
 * together identify a row. It is Serializable and defines field-wise equals and hashCode, as JPA
 * requires for a key class, so the persistence provider and hash-based collections can compare two
 * keys by value. The four-argument constructor fills every part at once, while the empty one
 * leaves all four null for the provider to populate.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TransactionKey implements Serializable {

    private Timestamp fhasta;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public TransactionKey() {
    }

    /**
     * Arguments follow field order; three of them are Strings, so swapping two compiles but builds
     * a different key.
     */
    public TransactionKey(Timestamp fhasta, String csubsistema, String ctransaccion, String versiontransaccion) {
        this.fhasta = fhasta;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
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

    /**
     * A null argument fails the instanceof test and returns false; a subclass instance passes it
     * and is compared on the same four fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransactionKey)) {
            return false;
        }
        TransactionKey other = (TransactionKey) o;
        // All four parts must match, and Objects.equals counts two nulls as equal, so two keys
        // made with the empty constructor are equal; fhasta compares through Timestamp.equals,
        // which includes nanoseconds, so times differing only in nanos make the keys unequal.
        return Objects.equals(fhasta, other.fhasta) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal keys get equal hashes; changing a
        // field after the key is stored in a HashSet or as a HashMap key leaves it filed under its
        // old hash.
        return Objects.hash(fhasta, csubsistema, ctransaccion, versiontransaccion);
    }
}
