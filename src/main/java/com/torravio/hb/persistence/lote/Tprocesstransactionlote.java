/*
 * Maps the TPROCESSTRANSACTIONLOTE table to an entity keyed by TprocesstransactionloteKey, a
 * fechalote and numerolote pair, with two more columns, cpersona_compania and ctipolote.
 */
package com.torravio.hb.persistence.lote;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPROCESSTRANSACTIONLOTE")
public class Tprocesstransactionlote {

    /**
     * There is one row per fechalote and numerolote pair. JPA rejects persisting a second entity
     * with an equal key in the same persistence context.
     */
    @EmbeddedId
    private TprocesstransactionloteKey pk;
    private Integer cpersona_compania;
    private String ctipolote;

    public Tprocesstransactionlote() {
    }

    /**
     * Sets all three fields at once. The no-arg constructor above exists because JPA needs one to
     * load rows.
     */
    public Tprocesstransactionlote(TprocesstransactionloteKey pk, Integer cpersona_compania, String ctipolote) {
        this.pk = pk;
        this.cpersona_compania = cpersona_compania;
        this.ctipolote = ctipolote;
    }

    public TprocesstransactionloteKey getPk() {
        return pk;
    }

    public void setPk(TprocesstransactionloteKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCtipolote() {
        return ctipolote;
    }

    public void setCtipolote(String ctipolote) {
        this.ctipolote = ctipolote;
    }
}
