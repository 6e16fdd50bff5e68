/*
 * Composite key for Tbalance, made of five nullable fields. Equality and hashing are by value, so
 * JPA and hash-based collections treat two instances with equal fields as the same key.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * JPA requires an embedded id class to be Serializable, to have a public no-arg constructor, and
 * to define value-based equals and hashCode.
 */
@Embeddable
public class TbalanceKey implements Serializable {

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String particion;
    private String categoria;

    public TbalanceKey() {
    }

    public TbalanceKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania, String particion, String categoria) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.particion = particion;
        this.categoria = categoria;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String particion) {
        this.particion = particion;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TbalanceKey)) {
            return false;
        }
        TbalanceKey other = (TbalanceKey) o;
        // Objects.equals treats two null fields as equal. fhasta uses Timestamp.equals, which also
        // compares nanoseconds, so times differing by one nanosecond make the keys unequal.
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(particion, other.particion) && Objects.equals(categoria, other.categoria);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, in the same order, so equal keys land in equal
        // buckets. Changing a field through a setter after the key is stored in a HashMap, or
        // attached to a managed entity, strands it under its old hash.
        return Objects.hash(ccuenta, fhasta, cpersona_compania, particion, categoria);
    }
}
