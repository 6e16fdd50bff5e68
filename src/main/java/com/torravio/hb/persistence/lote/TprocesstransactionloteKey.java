/*
 * Two-part embeddable key for Tprocesstransactionlote: a java.sql.Date fechalote and an Integer
 * numerolote. Two keys are equal when both parts match by value.
 */
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TprocesstransactionloteKey implements Serializable {

    private Date fechalote;
    private Integer numerolote;

    public TprocesstransactionloteKey() {
    }

    /**
     * Note the order: fechalote comes first here, while the TheadlinetransactionloteKey
     * constructor takes numerolote first.
     */
    public TprocesstransactionloteKey(Date fechalote, Integer numerolote) {
        this.fechalote = fechalote;
        this.numerolote = numerolote;
    }

    public Date getFechalote() {
        return fechalote;
    }

    public void setFechalote(Date fechalote) {
        this.fechalote = fechalote;
    }

    public Integer getNumerolote() {
        return numerolote;
    }

    public void setNumerolote(Integer numerolote) {
        this.numerolote = numerolote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TprocesstransactionloteKey)) {
            return false;
        }
        TprocesstransactionloteKey other = (TprocesstransactionloteKey) o;
        // fechalote uses Date.equals, which compares milliseconds. Two values for the same
        // calendar day match only if both carry the same time part, such as the midnight
        // Date.valueOf produces.
        return Objects.equals(fechalote, other.fechalote) && Objects.equals(numerolote, other.numerolote);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fechalote, numerolote);
    }
}
