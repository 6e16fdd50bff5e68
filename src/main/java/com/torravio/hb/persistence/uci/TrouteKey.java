/*
 * Two-string composite key (ccanal, cdispositivo) embedded as the id of Troute. Equality and
 * hashing use both fields by value, so a key built from the same two strings finds the same row or
 * map entry.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TrouteKey implements Serializable {

    private String ccanal;
    private String cdispositivo;

    public TrouteKey() {
    }

    public TrouteKey(String ccanal, String cdispositivo) {
        this.ccanal = ccanal;
        this.cdispositivo = cdispositivo;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public String getCdispositivo() {
        return cdispositivo;
    }

    public void setCdispositivo(String cdispositivo) {
        this.cdispositivo = cdispositivo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrouteKey)) {
            return false;
        }
        TrouteKey other = (TrouteKey) o;
        // Objects.equals counts two nulls as equal, so a key with a null part still matches
        // another key with the same null part.
        return Objects.equals(ccanal, other.ccanal) && Objects.equals(cdispositivo, other.cdispositivo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccanal, cdispositivo);
    }
}
