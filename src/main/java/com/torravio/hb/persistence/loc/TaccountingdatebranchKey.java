/*
 * Three-part embeddable key for Taccountingdatebranch: two Integer codes and a Timestamp, all
 * compared and hashed by value.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountingdatebranchKey implements Serializable {

    private Integer cpersona_compania;
    private Integer csucursal;
    private Timestamp fhasta;

    public TaccountingdatebranchKey() {
    }

    /**
     * The Integer parameters come in the order cpersona_compania, then csucursal. Swapping them
     * compiles but targets another row.
     */
    public TaccountingdatebranchKey(Integer cpersona_compania, Integer csucursal, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.csucursal = csucursal;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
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
        if (!(o instanceof TaccountingdatebranchKey)) {
            return false;
        }
        TaccountingdatebranchKey other = (TaccountingdatebranchKey) o;
        // Objects.equals compares the boxed Integers by value and handles nulls, so a key with a
        // null csucursal matches only another key with a null csucursal.
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csucursal, other.csucursal) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Changing any part through a setter after the key is in a HashSet or a persistence
        // context changes this hash, and lookups no longer find the key.
        return Objects.hash(cpersona_compania, csucursal, fhasta);
    }
}
