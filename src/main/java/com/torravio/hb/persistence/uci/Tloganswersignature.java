/*
 * Maps rows of the TLOGANSWERSIGNATURE table to a JPA entity with a single String id. The other
 * columns hold two java.sql.Date values, account, company, terminal and user fields, the
 * subsystem/transaction/version triple also found in TransactionidKey, a group String, an Integer
 * codigotransaccion, a Long valorenviado, a short codigoresultado and a long resultado text. Every
 * field is set and read independently through its setter and getter, with no derived values and no
 * checks between fields.
 */
package com.torravio.hb.persistence.uci;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TLOGANSWERSIGNATURE")
public class Tloganswersignature {

    /**
     * Application-assigned id: with no generation strategy declared, pk must be set before
     * persisting, and the caller is responsible for keeping it unique.
     */
    @Id
    private String pk;
    /**
     * Both fejecucion and frespuesta are java.sql.Date, which JDBC binds as SQL DATE, unlike the
     * Timestamp used for freal in TTransactionsByDay.
     */
    private Date fejecucion;
    private Date frespuesta;
    private String ccuenta;
    private Integer cpersona_compania;
    private String cterminal;
    private String cusuario;
    /**
     * csubsistema, ctransaccion and versiontransaccion are ordinary columns here, not a key, and
     * no mapped relationship links them to Transactionid rows.
     */
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String cgrupotransaccion;
    /**
     * codigotransaccion is an Integer while ctransaccion is a String; they are separate columns,
     * and this class does not derive one from the other.
     */
    private Integer codigotransaccion;
    /**
     * Long holds whole numbers only, unlike the BigDecimal valor in TTransactionsByDay; a null
     * column reads back as null, not zero.
     */
    private Long valorenviado;
    private String codigoresultado;
    /**
     * length = 4000 sizes the resultado column when the schema is generated; setResultado itself
     * does not check or trim the text it receives.
     */
    @Column(length = 4000)
    private String resultado;

    /**
     * Required by JPA to create the entity when a row is loaded; all fields start null.
     */
    public Tloganswersignature() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Date getFejecucion() {
        return fejecucion;
    }

    public void setFejecucion(Date fejecucion) {
        this.fejecucion = fejecucion;
    }

    public Date getFrespuesta() {
        return frespuesta;
    }

    public void setFrespuesta(Date frespuesta) {
        this.frespuesta = frespuesta;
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

    public String getCterminal() {
        return cterminal;
    }

    public void setCterminal(String cterminal) {
        this.cterminal = cterminal;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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

    public String getCgrupotransaccion() {
        return cgrupotransaccion;
    }

    public void setCgrupotransaccion(String cgrupotransaccion) {
        this.cgrupotransaccion = cgrupotransaccion;
    }

    public Integer getCodigotransaccion() {
        return codigotransaccion;
    }

    public void setCodigotransaccion(Integer codigotransaccion) {
        this.codigotransaccion = codigotransaccion;
    }

    public Long getValorenviado() {
        return valorenviado;
    }

    public void setValorenviado(Long valorenviado) {
        this.valorenviado = valorenviado;
    }

    public String getCodigoresultado() {
        return codigoresultado;
    }

    public void setCodigoresultado(String codigoresultado) {
        this.codigoresultado = codigoresultado;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }
}
