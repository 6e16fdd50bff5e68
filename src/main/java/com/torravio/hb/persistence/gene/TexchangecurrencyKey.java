/*
 * Four-part embeddable key for Texchangecurrency: cmoneda, ctipocambio, cpersona_compania and
 * fhasta. The parts are compared field by field, so JPA can identify one row and hash-based
 * collections can hold keys by value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TexchangecurrencyKey implements Serializable {

    private String cmoneda;
    private String ctipocambio;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TexchangecurrencyKey() {
    }

    /**
     * Argument order matters. cmoneda and ctipocambio are both Strings, so swapping them still
     * compiles but yields a key for a different row.
     */
    public TexchangecurrencyKey(String cmoneda, String ctipocambio, Integer cpersona_compania, Timestamp fhasta) {
        this.cmoneda = cmoneda;
        this.ctipocambio = ctipocambio;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCtipocambio() {
        return ctipocambio;
    }

    public void setCtipocambio(String ctipocambio) {
        this.ctipocambio = ctipocambio;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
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
        if (!(o instanceof TexchangecurrencyKey)) {
            return false;
        }
        TexchangecurrencyKey other = (TexchangecurrencyKey) o;
        // Objects.equals compares the Integer part by value. Two separately boxed 1000 values
        // therefore match, even though == on them would be false outside the Integer cache.
        return Objects.equals(cmoneda, other.cmoneda) && Objects.equals(ctipocambio, other.ctipocambio) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal keys share a hash. A null part contributes
        // 0 to the Arrays.hashCode formula that Objects.hash applies.
        return Objects.hash(cmoneda, ctipocambio, cpersona_compania, fhasta);
    }
}
