/*
 * Composite key of Troutedtransactions, made of the strings idtransaccion and ccanal and the
 * Timestamp freal. Value equality over all three fields drives lookups, so the same idtransaccion
 * and ccanal with a different freal is a separate row.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TroutedtransactionsKey implements Serializable {

    private String idtransaccion;
    private String ccanal;
    private Timestamp freal;

    public TroutedtransactionsKey() {
    }

    public TroutedtransactionsKey(String idtransaccion, String ccanal, Timestamp freal) {
        this.idtransaccion = idtransaccion;
        this.ccanal = ccanal;
        this.freal = freal;
    }

    public String getIdtransaccion() {
        return idtransaccion;
    }

    public void setIdtransaccion(String idtransaccion) {
        this.idtransaccion = idtransaccion;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public Timestamp getFreal() {
        return freal;
    }

    public void setFreal(Timestamp freal) {
        this.freal = freal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TroutedtransactionsKey)) {
            return false;
        }
        TroutedtransactionsKey other = (TroutedtransactionsKey) o;
        // Timestamp equality compares nanoseconds too, so a freal that lost its sub-millisecond
        // part on a round trip through the database no longer equals the original value.
        return Objects.equals(idtransaccion, other.idtransaccion) && Objects.equals(ccanal, other.ccanal) && Objects.equals(freal, other.freal);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so equal keys hash alike; a key changed after being
        // placed in a hash-based collection can no longer be found there.
        return Objects.hash(idtransaccion, ccanal, freal);
    }
}
