/*
 * Embeddable six-part composite key for Taccountingdateaccount. equals and hashCode use all six
 * fields, so rows for the same account and company count as different rows when any of the
 * subsystem, transaction subsystem, transaction or version differs.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountingdateaccountKey implements Serializable {

    private String ccuenta;
    private Integer cpersona_compania;
    private String csubsistema;
    private String csubsistema_transaccion;
    private String ctransaccion;
    /**
     * Part of the key, so two rows that differ only in versiontransaccion count as different rows.
     */
    private String versiontransaccion;

    /**
     * JPA needs the public no-argument constructor to build the key when it loads a row.
     */
    public TaccountingdateaccountKey() {
    }

    /**
     * Five of the six parameters are Strings, so passing csubsistema and ctransaccion in the wrong
     * order still compiles. Build the key with the parameters in this order, because equals
     * compares field by field.
     */
    public TaccountingdateaccountKey(String ccuenta, Integer cpersona_compania, String csubsistema, String csubsistema_transaccion,
            String ctransaccion, String versiontransaccion) {
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.csubsistema_transaccion = csubsistema_transaccion;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String csubsistema_transaccion) {
        this.csubsistema_transaccion = csubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaccountingdateaccountKey)) {
            return false;
        }
        TaccountingdateaccountKey other = (TaccountingdateaccountKey) o;
        // Each field goes through Objects.equals, so a null matches only a null. One field that
        // differs, for example csubsistema_transaccion, makes two keys unequal.
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(csubsistema_transaccion, other.csubsistema_transaccion) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps hash-based sets and maps
        // consistent.
        return Objects.hash(ccuenta, cpersona_compania, csubsistema, csubsistema_transaccion, ctransaccion, versiontransaccion);
    }
}
