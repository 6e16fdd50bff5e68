/*
 * Maps rows of the TTRANSACTIONSBYDAY table to a JPA entity identified by a single String id
 * rather than an embedded key class. Every other field is a plain column of the same name, mixing
 * a Timestamp, a java.sql.Date, Integer codes, String fields and a BigDecimal amount, each reached
 * only through its getter and setter. No field is derived from another, so the caller keeps
 * related values consistent.
 */
package com.torravio.hb.persistence.uci;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACTIONSBYDAY")
public class TTransactionsByDay {

    /**
     * No generation strategy is declared, so the id is assigned by the application: pk has to be
     * set before the entity is persisted, and uniqueness rests entirely on the string chosen.
     */
    @Id
    private String pk;
    /**
     * freal is a Timestamp, which keeps time of day down to nanoseconds, whereas fcontable below
     * is a java.sql.Date, bound through JDBC as an SQL DATE.
     */
    private Timestamp freal;
    private Date fcontable;
    /**
     * The numeric codes use Integer wrappers so that null columns read back as null; unboxing one
     * of them into an int while it is null throws NullPointerException.
     */
    private Integer cpersona_compania;
    private Integer coficina;
    private Integer csucursal;
    /**
     * These three Strings have the same names as the parts of TransactionidKey, but they are
     * ordinary columns here with no mapped relationship to that entity.
     */
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String numerodocumento;
    private String cusuario;
    private String reversada_copia;
    private String reversada_destino;
    private String autorizareverso;
    private String ccuenta;
    private String cmoneda;
    /**
     * BigDecimal keeps valor exact in decimal; BigDecimal.equals also compares scale, so 1.0 and
     * 1.00 are unequal under equals, while compareTo returns 0 for them.
     */
    private BigDecimal valor;
    private String reverso;

    /**
     * Required by JPA to build the entity when a row is loaded; every field, pk included, starts
     * null.
     */
    public TTransactionsByDay() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Timestamp getFreal() {
        return freal;
    }

    public void setFreal(Timestamp freal) {
        this.freal = freal;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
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

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getReversada_copia() {
        return reversada_copia;
    }

    public void setReversada_copia(String reversada_copia) {
        this.reversada_copia = reversada_copia;
    }

    public String getReversada_destino() {
        return reversada_destino;
    }

    public void setReversada_destino(String reversada_destino) {
        this.reversada_destino = reversada_destino;
    }

    public String getAutorizareverso() {
        return autorizareverso;
    }

    public void setAutorizareverso(String autorizareverso) {
        this.autorizareverso = autorizareverso;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getReverso() {
        return reverso;
    }

    public void setReverso(String reverso) {
        this.reverso = reverso;
    }
}
