/*
 * Maps one row of TAUTORIZACIONESTRANSACCION as a mutable JPA entity whose identity is an embedded
 * TtransactionauthorizationKey of numeromensaje, creglaautorizacion and fhasta. Two rows with the
 * same numeromensaje therefore differ by creglaautorizacion or fhasta. The other fields are plain
 * columns that the provider fills by field access. The accessors only get and set values, so nulls
 * pass through unchanged and no field is checked against another.
 */
package com.torravio.hb.persistence.register;

import java.sql.Clob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTORIZACIONESTRANSACCION")
public class Ttransactionauthorization {

    /**
     * Must be set before the entity is persisted, because the provider takes the row's identity
     * from it. JPA does not permit changing the primary key of a managed entity, so create a new
     * entity for a different key rather than calling setPk on a loaded one.
     */
    @EmbeddedId
    private TtransactionauthorizationKey pk;
    /**
     * csubsistema, ctransaccion and versiontransaccion are ordinary columns here. In
     * TauthorizationrulestransactionKey the same three names are part of a key, so values copied
     * between the two must keep the same strings exactly.
     */
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String cusuario_movimiento;
    private String cestatusautorizacion;
    private String resultado;
    @Lob
    private Clob mensaje;
    private String numeromensaje_proceso;
    private String cresultado;
    private String cusuario_autoriza;
    private String cusuario_rechaza;
    /**
     * crol_usuario is the only Integer among the non-key columns; a missing role stays null and is
     * stored as SQL NULL, not zero.
     */
    private Integer crol_usuario;
    private String csolicitud;

    public Ttransactionauthorization() {
    }

    public TtransactionauthorizationKey getPk() {
        return pk;
    }

    public void setPk(TtransactionauthorizationKey pk) {
        this.pk = pk;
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

    public String getCusuario_movimiento() {
        return cusuario_movimiento;
    }

    public void setCusuario_movimiento(String cusuario_movimiento) {
        this.cusuario_movimiento = cusuario_movimiento;
    }

    public String getCestatusautorizacion() {
        return cestatusautorizacion;
    }

    public void setCestatusautorizacion(String cestatusautorizacion) {
        this.cestatusautorizacion = cestatusautorizacion;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public Clob getMensaje() {
        return mensaje;
    }

    public void setMensaje(Clob mensaje) {
        this.mensaje = mensaje;
    }

    public String getNumeromensaje_proceso() {
        return numeromensaje_proceso;
    }

    public void setNumeromensaje_proceso(String numeromensaje_proceso) {
        this.numeromensaje_proceso = numeromensaje_proceso;
    }

    public String getCresultado() {
        return cresultado;
    }

    public void setCresultado(String cresultado) {
        this.cresultado = cresultado;
    }

    public String getCusuario_autoriza() {
        return cusuario_autoriza;
    }

    public void setCusuario_autoriza(String cusuario_autoriza) {
        this.cusuario_autoriza = cusuario_autoriza;
    }

    public String getCusuario_rechaza() {
        return cusuario_rechaza;
    }

    public void setCusuario_rechaza(String cusuario_rechaza) {
        this.cusuario_rechaza = cusuario_rechaza;
    }

    public Integer getCrol_usuario() {
        return crol_usuario;
    }

    public void setCrol_usuario(Integer crol_usuario) {
        this.crol_usuario = crol_usuario;
    }

    public String getCsolicitud() {
        return csolicitud;
    }

    public void setCsolicitud(String csolicitud) {
        this.csolicitud = csolicitud;
    }
}
