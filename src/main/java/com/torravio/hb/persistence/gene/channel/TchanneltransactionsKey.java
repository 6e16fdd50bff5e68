/*
 * Embeddable key for Tchanneltransactions made of two Strings, numeromensaje and particion; two
 * keys are equal only when both match.
 */
package com.torravio.hb.persistence.gene.channel;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TchanneltransactionsKey implements Serializable {

    private String numeromensaje;
    private String particion;

    public TchanneltransactionsKey() {
    }

    public TchanneltransactionsKey(String numeromensaje, String particion) {
        this.numeromensaje = numeromensaje;
        this.particion = particion;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String particion) {
        this.particion = particion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TchanneltransactionsKey)) {
            return false;
        }
        TchanneltransactionsKey other = (TchanneltransactionsKey) o;
        // String comparison is exact and case-sensitive, so keys that differ only in letter case
        // or trailing spaces are distinct here.
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(particion, other.particion);
    }

    @Override
    public int hashCode() {
        // Example: for numeromensaje "A" and particion null, Objects.hash gives 31*(31*1+65)+0 =
        // 2976.
        return Objects.hash(numeromensaje, particion);
    }
}
