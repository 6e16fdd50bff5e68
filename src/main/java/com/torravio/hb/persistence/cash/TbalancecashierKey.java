/*
 * Embeddable seven-part composite key for Tbalancecashier. It combines company, user, accounting
 * date, currency, csucursal, coficina and fhasta, and equals and hashCode cover all seven.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbalancecashierKey implements Serializable {

    private Integer cpersona_compania;
    private String cusuario;
    /**
     * A java.sql.Date. Its equals compares milliseconds, so the same calendar day with a different
     * time part is a different key.
     */
    private Date fcontable;
    private String cmoneda;
    private Integer csucursal;
    private Integer coficina;
    /**
     * Part of the key, so the other six parts can repeat across rows whose fhasta differs.
     */
    private Timestamp fhasta;

    /**
     * JPA needs the public no-argument constructor to build the key when it loads a row.
     */
    public TbalancecashierKey() {
    }

    /**
     * csucursal and coficina are adjacent Integers, and cusuario and cmoneda are both Strings, so
     * swapping either pair still compiles but gives a different key.
     */
    public TbalancecashierKey(Integer cpersona_compania, String cusuario, Date fcontable, String cmoneda, Integer csucursal,
            Integer coficina, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.fcontable = fcontable;
        this.cmoneda = cmoneda;
        this.csucursal = csucursal;
        this.coficina = coficina;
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

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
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
        if (!(o instanceof TbalancecashierKey)) {
            return false;
        }
        TbalancecashierKey other = (TbalancecashierKey) o;
        // Each field goes through Objects.equals, so a null matches only a null, and one differing
        // field, for example coficina, makes two keys unequal.
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cusuario, other.cusuario) && Objects.equals(fcontable, other.fcontable) && Objects.equals(cmoneda, other.cmoneda) && Objects.equals(csucursal, other.csucursal) && Objects.equals(coficina, other.coficina) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, which keeps hash-based sets and maps
        // consistent.
        return Objects.hash(cpersona_compania, cusuario, fcontable, cmoneda, csucursal, coficina, fhasta);
    }
}
