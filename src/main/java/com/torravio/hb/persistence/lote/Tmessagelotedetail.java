/*
 * Maps the TMESSAGELOTEDETAIL table to an entity keyed by TmessagelotedetailKey, with one text
 * column, mensajeoriginal.
 */
package com.torravio.hb.persistence.lote;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMESSAGELOTEDETAIL")
public class Tmessagelotedetail {

    @EmbeddedId
    private TmessagelotedetailKey pk;
    /**
     * length = 4000 only shapes generated DDL; this class does not cut mensajeoriginal down to
     * fit.
     */
    @Column(length = 4000)
    private String mensajeoriginal;

    public Tmessagelotedetail() {
    }

    /**
     * Builds a row with only its key; mensajeoriginal stays null until it is set.
     */
    public Tmessagelotedetail(TmessagelotedetailKey pk) {
        this.pk = pk;
    }

    public TmessagelotedetailKey getPk() {
        return pk;
    }

    public void setPk(TmessagelotedetailKey pk) {
        this.pk = pk;
    }

    public String getMensajeoriginal() {
        return mensajeoriginal;
    }

    public void setMensajeoriginal(String mensajeoriginal) {
        this.mensajeoriginal = mensajeoriginal;
    }
}
