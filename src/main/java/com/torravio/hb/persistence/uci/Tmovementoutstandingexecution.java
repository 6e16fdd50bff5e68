/*
 * Maps rows of the TMOVEMENTOUTSTANDINGEXECUTION table to a JPA entity identified by the composite
 * TmovementoutstandingexecutionKey in pk. It holds a Timestamp fingreso, the
 * subsystem/transaction/version triple, an Integer codigotransaccion, the channel, terminal and
 * user Strings, an Integer intentos, an XML message kept as a large object and a response code.
 * One constructor sets the key and the first five columns together, and the rest are filled
 * through setters.
 */
package com.torravio.hb.persistence.uci;

import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TMOVEMENTOUTSTANDINGEXECUTION")
public class Tmovementoutstandingexecution {

    @EmbeddedId
    private TmovementoutstandingexecutionKey pk;
    /**
     * Timestamp, so fingreso keeps time of day down to nanoseconds, unlike the java.sql.Date
     * fields in Tloganswersignature.
     */
    private Timestamp fingreso;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer codigotransaccion;
    private String ccanal;
    private String cterminal;
    private String cusuario;
    /**
     * Integer, so an instance built by either constructor has intentos null, not 0; incrementing
     * it without first checking for null throws NullPointerException on unboxing.
     */
    private Integer intentos;
    @Lob
    private Clob mensajexml;
    private String codigorespuesta;

    /**
     * Required by JPA to instantiate the entity on load; every field starts null.
     */
    public Tmovementoutstandingexecution() {
    }

    /**
     * Sets pk plus five columns; ccanal, cterminal, cusuario, intentos, mensajexml and
     * codigorespuesta stay null until their setters are called.
     */
    public Tmovementoutstandingexecution(TmovementoutstandingexecutionKey pk, Timestamp fingreso, String csubsistema, String ctransaccion,
            String versiontransaccion, Integer codigotransaccion) {
        this.pk = pk;
        this.fingreso = fingreso;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.codigotransaccion = codigotransaccion;
    }

    public TmovementoutstandingexecutionKey getPk() {
        return pk;
    }

    public void setPk(TmovementoutstandingexecutionKey pk) {
        this.pk = pk;
    }

    public Timestamp getFingreso() {
        return fingreso;
    }

    public void setFingreso(Timestamp fingreso) {
        this.fingreso = fingreso;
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

    public Integer getCodigotransaccion() {
        return codigotransaccion;
    }

    public void setCodigotransaccion(Integer codigotransaccion) {
        this.codigotransaccion = codigotransaccion;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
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

    public Integer getIntentos() {
        return intentos;
    }

    public void setIntentos(Integer intentos) {
        this.intentos = intentos;
    }

    public Clob getMensajexml() {
        return mensajexml;
    }

    public void setMensajexml(Clob mensajexml) {
        this.mensajexml = mensajexml;
    }

    public String getCodigorespuesta() {
        return codigorespuesta;
    }

    public void setCodigorespuesta(String codigorespuesta) {
        this.codigorespuesta = codigorespuesta;
    }
}
