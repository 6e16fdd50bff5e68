/*
 * JPA entity for TUSUARIONOTIFICACIONES, keyed by an embedded TnotificationuserKey of
 * cpersona_compania, cusuario and fnotificacion. It stores csubsistema, ctransaccion,
 * versiontransaccion, numeromensaje, a text of up to 4000 characters and fproceso as plain
 * columns. The one-argument constructor lets callers build an entity around a ready key and fill
 * the rest through setters.
 */
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIONOTIFICACIONES")
public class Tnotificationuser {

    @EmbeddedId
    private TnotificationuserKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String numeromensaje;
    /**
     * length = 4000 feeds the column definition when the schema is generated. JPA itself does not
     * trim or check the string, so a longer text is rejected, if at all, by the database on flush.
     */
    @Column(length = 4000)
    private String textonotificacion;
    private Timestamp fproceso;

    public Tnotificationuser() {
    }

    /**
     * Sets only pk. Every other field stays null until its setter is called, and is stored as NULL
     * if persisted that way.
     */
    public Tnotificationuser(TnotificationuserKey pk) {
        this.pk = pk;
    }

    public TnotificationuserKey getPk() {
        return pk;
    }

    public void setPk(TnotificationuserKey pk) {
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

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public String getTextonotificacion() {
        return textonotificacion;
    }

    public void setTextonotificacion(String textonotificacion) {
        this.textonotificacion = textonotificacion;
    }

    public Timestamp getFproceso() {
        return fproceso;
    }

    public void setFproceso(Timestamp fproceso) {
        this.fproceso = fproceso;
    }
}
