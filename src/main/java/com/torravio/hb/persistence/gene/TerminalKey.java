/*
 * Two-part embeddable key for Terminal; two keys are equal when both cterminal and fhasta match by
 * value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TerminalKey implements Serializable {

    private String cterminal;
    private Timestamp fhasta;

    public TerminalKey() {
    }

    public TerminalKey(String cterminal, Timestamp fhasta) {
        this.cterminal = cterminal;
        this.fhasta = fhasta;
    }

    public String getCterminal() {
        return cterminal;
    }

    public void setCterminal(String cterminal) {
        this.cterminal = cterminal;
    }

    /**
     * Returns the stored Timestamp itself, not a copy. Calling setTime on it changes this key's
     * equality and hash in place.
     */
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
        if (!(o instanceof TerminalKey)) {
            return false;
        }
        TerminalKey other = (TerminalKey) o;
        // Both parts must match. A key with a null fhasta equals only another key with a null
        // fhasta and the same cterminal.
        return Objects.equals(cterminal, other.cterminal) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cterminal, fhasta);
    }
}
