/*
 * Four-part embeddable key made of cidioma, cpersona_compania, creporte and fhasta. equals and
 * hashCode use all four, so two keys match only when every part is equal or both are null.
 */
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Serializable is required of any class used as a JPA composite key.
 */
@Embeddable
public class TjasperreportsKey implements Serializable {

    private String cidioma;
    private Integer cpersona_compania;
    private String creporte;
    private Timestamp fhasta;

    public TjasperreportsKey() {
    }

    /**
     * cidioma and creporte are both Strings, so passing them in swapped positions compiles and
     * builds a key for a different row.
     */
    public TjasperreportsKey(String cidioma, Integer cpersona_compania, String creporte, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpersona_compania = cpersona_compania;
        this.creporte = creporte;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCreporte() {
        return creporte;
    }

    public void setCreporte(String creporte) {
        this.creporte = creporte;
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
        if (!(o instanceof TjasperreportsKey)) {
            return false;
        }
        TjasperreportsKey other = (TjasperreportsKey) o;
        // The two Strings and the Integer compare by value. fhasta uses Timestamp.equals, which
        // also checks nanoseconds.
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(creporte, other.creporte) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, cpersona_compania, creporte, fhasta);
    }
}
