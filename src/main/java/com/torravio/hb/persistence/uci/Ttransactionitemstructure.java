/*
 * JPA entity for table TTRANSACTIONITEMSTRUCTURE, keyed by a six-part TtransactionitemstructureKey
 * (ccanal, csubsistema, ctransaccion, versiontransaccion, Integer rubro, tipomensaje). Beyond the
 * key it holds a transaccionreferencial and three cestructura codes, one each for send, receive
 * and receivedetail, all plain strings stored and returned as given.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACTIONITEMSTRUCTURE")
public class Ttransactionitemstructure {

    /**
     * A lookup by key needs all six parts, since key equality compares every one of them, rubro
     * and tipomensaje included.
     */
    @EmbeddedId
    private TtransactionitemstructureKey pk;
    private String transaccionreferencial;
    private String cestructura_send;
    private String cestructura_receive;
    private String cestructura_receivedetail;

    public Ttransactionitemstructure() {
    }

    public TtransactionitemstructureKey getPk() {
        return pk;
    }

    public void setPk(TtransactionitemstructureKey pk) {
        this.pk = pk;
    }

    public String getTransaccionreferencial() {
        return transaccionreferencial;
    }

    public void setTransaccionreferencial(String transaccionreferencial) {
        this.transaccionreferencial = transaccionreferencial;
    }

    public String getCestructura_send() {
        return cestructura_send;
    }

    public void setCestructura_send(String cestructura_send) {
        this.cestructura_send = cestructura_send;
    }

    public String getCestructura_receive() {
        return cestructura_receive;
    }

    public void setCestructura_receive(String cestructura_receive) {
        this.cestructura_receive = cestructura_receive;
    }

    public String getCestructura_receivedetail() {
        return cestructura_receivedetail;
    }

    public void setCestructura_receivedetail(String cestructura_receivedetail) {
        this.cestructura_receivedetail = cestructura_receivedetail;
    }
}
