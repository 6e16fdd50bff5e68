package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Embeddable composite key for Tschedulerole, made of cpersona_compania, crol, csubsistema,
 * ctransaccion, versiontransaccion, diasemana and fhasta. equals and hashCode use all seven
 * fields, so keys that compare equal hash alike. It is Serializable, as JPA requires of composite
 * keys. Because diasemana is part of the key, rows that differ only in diasemana are separate
 * entities.
 */
@Embeddable
public class TscheduleroleKey implements Serializable {

    private Integer cpersona_compania;
    private Integer crol;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer diasemana;
    private Timestamp fhasta;

    public TscheduleroleKey() {
    }

    /**
     * Seven positional arguments with three adjacent Strings and three Integers, of which
     * cpersona_compania and crol sit side by side. Swapping same-typed arguments compiles without
     * error and yields a different key.
     */
    public TscheduleroleKey(Integer cpersona_compania, Integer crol, String csubsistema, String ctransaccion,
            String versiontransaccion, Integer diasemana, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.crol = crol;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.diasemana = diasemana;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCrol() {
        return crol;
    }

    public void setCrol(Integer crol) {
        this.crol = crol;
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

    public Integer getDiasemana() {
        return diasemana;
    }

    public void setDiasemana(Integer diasemana) {
        this.diasemana = diasemana;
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
        if (!(o instanceof TscheduleroleKey)) {
            return false;
        }
        TscheduleroleKey other = (TscheduleroleKey) o;
        // Compares fields in declaration order with Objects.equals, so nulls match only nulls. It
        // stops at the first mismatch, and fhasta must match down to the nanosecond.
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(crol, other.crol) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(diasemana, other.diasemana) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // With all seven fields null, Objects.hash computes 31 to the 7th, 27512614111, which
        // wraps in int arithmetic to 1742810335.
        return Objects.hash(cpersona_compania, crol, csubsistema, ctransaccion, versiontransaccion, diasemana, fhasta);
    }
}
