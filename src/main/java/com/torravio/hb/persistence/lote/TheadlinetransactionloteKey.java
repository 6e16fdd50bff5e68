/*
 * Three-part embeddable key for Theadlinetransactionlote: Integer numerolote, java.sql.Date
 * fechalote and Integer secuencia, all compared and hashed by value.
 */
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TheadlinetransactionloteKey implements Serializable {

    private Integer numerolote;
    /**
     * java.sql.Date equality compares the full millisecond value. A fechalote built from midnight
     * and one built from noon of the same day are unequal; Date.valueOf yields midnight for both.
     */
    private Date fechalote;
    private Integer secuencia;

    public TheadlinetransactionloteKey() {
    }

    public TheadlinetransactionloteKey(Integer numerolote, Date fechalote, Integer secuencia) {
        this.numerolote = numerolote;
        this.fechalote = fechalote;
        this.secuencia = secuencia;
    }

    public Integer getNumerolote() {
        return numerolote;
    }

    public void setNumerolote(Integer numerolote) {
        this.numerolote = numerolote;
    }

    public Date getFechalote() {
        return fechalote;
    }

    public void setFechalote(Date fechalote) {
        this.fechalote = fechalote;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TheadlinetransactionloteKey)) {
            return false;
        }
        TheadlinetransactionloteKey other = (TheadlinetransactionloteKey) o;
        // All three parts must match, and null parts equal only null parts.
        return Objects.equals(numerolote, other.numerolote) && Objects.equals(fechalote, other.fechalote) && Objects.equals(secuencia, other.secuencia);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal keys always hash alike.
        return Objects.hash(numerolote, fechalote, secuencia);
    }
}
