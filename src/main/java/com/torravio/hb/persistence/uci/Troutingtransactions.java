/*
 * JPA entity for table TROUTINGTRANSACTIONS, keyed by an embedded TroutingtransactionsKey, that
 * adds a ccanal and a cdispositivo column; the getters and setters read and write them with no
 * checks, and nothing in this class links it to Troute.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TROUTINGTRANSACTIONS")
public class Troutingtransactions {

    @EmbeddedId
    private TroutingtransactionsKey pk;
    private String ccanal;
    private String cdispositivo;

    public Troutingtransactions() {
    }

    public TroutingtransactionsKey getPk() {
        return pk;
    }

    public void setPk(TroutingtransactionsKey pk) {
        this.pk = pk;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public String getCdispositivo() {
        return cdispositivo;
    }

    public void setCdispositivo(String cdispositivo) {
        this.cdispositivo = cdispositivo;
    }
}
