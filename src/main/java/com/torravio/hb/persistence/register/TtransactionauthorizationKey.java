/*
 * Composite primary key embedded in Ttransactionauthorization, made of numeromensaje,
 * creglaautorizacion and fhasta. equals and hashCode read the same three fields, so keys that
 * compare equal always hash alike, which the persistence context and any hash-based collection
 * rely on. It implements Serializable and keeps a no-argument constructor, as JPA requires of
 * embeddable keys.
 */
package com.torravio.hb.persistence.register;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtransactionauthorizationKey implements Serializable {

    private String numeromensaje;
    private Integer creglaautorizacion;
    private Timestamp fhasta;

    public TtransactionauthorizationKey() {
    }

    /**
     * Parameter order is numeromensaje, creglaautorizacion, fhasta, which is not the order used by
     * TauthorizationrulestransactionKey's constructor, where fhasta comes before
     * creglaautorizacion.
     */
    public TtransactionauthorizationKey(String numeromensaje, Integer creglaautorizacion, Timestamp fhasta) {
        this.numeromensaje = numeromensaje;
        this.creglaautorizacion = creglaautorizacion;
        this.fhasta = fhasta;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getCreglaautorizacion() {
        return creglaautorizacion;
    }

    public void setCreglaautorizacion(Integer creglaautorizacion) {
        this.creglaautorizacion = creglaautorizacion;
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
        if (!(o instanceof TtransactionauthorizationKey)) {
            return false;
        }
        TtransactionauthorizationKey other = (TtransactionauthorizationKey) o;
        // Objects.equals handles nulls, so two keys with all three fields null are equal.
        // Timestamp.equals also compares nanoseconds, so fhasta values that differ only below the
        // millisecond make the keys unequal.
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(creglaautorizacion, other.creglaautorizacion) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // With all fields null, Objects.hash starts at 1 and gives 31, 961, then 29791. The
        // setters change this hash, so do not mutate a key while it sits in a hash set or map.
        return Objects.hash(numeromensaje, creglaautorizacion, fhasta);
    }
}
