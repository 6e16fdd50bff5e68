/*
 * Embeddable composite key for Tauthorizationrulestransaction with five fields. equals and
 * hashCode both use all five, so keys that compare equal hash alike. It is Serializable and keeps
 * a no-argument constructor, as JPA requires of composite keys. Setters mutate the key, so it
 * should not change once it is used as an entity id or stored in a hash-based collection.
 */
package com.torravio.hb.persistence.rule;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TauthorizationrulestransactionKey implements Serializable {

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Timestamp fhasta;
    private Integer creglaautorizacion;

    public TauthorizationrulestransactionKey() {
    }

    /**
     * Arguments run csubsistema, ctransaccion, versiontransaccion, fhasta, creglaautorizacion. The
     * first three are all String, so swapping them still compiles and silently builds a different
     * key.
     */
    public TauthorizationrulestransactionKey(String csubsistema, String ctransaccion, String versiontransaccion, Timestamp fhasta,
            Integer creglaautorizacion) {
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
        this.creglaautorizacion = creglaautorizacion;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Integer getCreglaautorizacion() {
        return creglaautorizacion;
    }

    public void setCreglaautorizacion(Integer creglaautorizacion) {
        this.creglaautorizacion = creglaautorizacion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TauthorizationrulestransactionKey)) {
            return false;
        }
        TauthorizationrulestransactionKey other = (TauthorizationrulestransactionKey) o;
        // Each field is compared with Objects.equals, so a null matches only another null. The &&
        // chain stops at the first differing field. fhasta equality, being Timestamp.equals, also
        // requires equal nanoseconds.
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(fhasta, other.fhasta) && Objects.equals(creglaautorizacion, other.creglaautorizacion);
    }

    @Override
    public int hashCode() {
        // Hashes all five fields in the same order equals checks them. Worked case: with every
        // field null the value goes 1, 31, 961, 29791, 923521, 28629151.
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, fhasta, creglaautorizacion);
    }
}
