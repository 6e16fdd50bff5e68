/*
 * Maps rows of the TRANSACTIONID table to a JPA entity identified by the three-part
 * TransactionidKey in pk. The key has no Timestamp part, so the entity's identity is exactly one
 * combination of csubsistema, ctransaccion and versiontransaccion. The four further fields are
 * String columns passed through their getters and setters unchanged.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRANSACTIONID")
public class Transactionid {

    @EmbeddedId
    private TransactionidKey pk;
    /**
     * Every non-key column here is a String, so whatever text the column holds is returned as
     * stored, with no conversion to another type.
     */
    private String cgrupotransaccion;
    private String requiereautorizacion;
    private String ejecutaenautorizacion;
    private String origendestino;

    /**
     * Required by JPA to instantiate the entity on load; every field is null until set.
     */
    public Transactionid() {
    }

    public TransactionidKey getPk() {
        return pk;
    }

    public void setPk(TransactionidKey pk) {
        this.pk = pk;
    }

    public String getCgrupotransaccion() {
        return cgrupotransaccion;
    }

    public void setCgrupotransaccion(String cgrupotransaccion) {
        this.cgrupotransaccion = cgrupotransaccion;
    }

    public String getRequiereautorizacion() {
        return requiereautorizacion;
    }

    public void setRequiereautorizacion(String requiereautorizacion) {
        this.requiereautorizacion = requiereautorizacion;
    }

    public String getEjecutaenautorizacion() {
        return ejecutaenautorizacion;
    }

    public void setEjecutaenautorizacion(String ejecutaenautorizacion) {
        this.ejecutaenautorizacion = ejecutaenautorizacion;
    }

    public String getOrigendestino() {
        return origendestino;
    }

    public void setOrigendestino(String origendestino) {
        this.origendestino = origendestino;
    }
}
