/*
 * JPA entity mapped to table TACCOUNTFORPAYMENT. Its identity is the embedded
 * TaccountforpaymentKey, which holds ccuenta and fhasta, so one account can have one row per
 * fhasta value.
 */
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TACCOUNTFORPAYMENT")
public class Taccountforpayment {

    @EmbeddedId
    private TaccountforpaymentKey pk;
    private String cformapago;
    private String eventorenovacion;
    private String cmoneda;
    /**
     * The field declares no precision or scale, so the persistence provider's defaults apply to
     * the column.
     */
    private BigDecimal monto;
    /**
     * A plain string column with no relationship mapping; nothing here loads or checks the account
     * it names.
     */
    private String ccuenta_debito;

    public Taccountforpayment() {
    }

    public TaccountforpaymentKey getPk() {
        return pk;
    }

    public void setPk(TaccountforpaymentKey pk) {
        this.pk = pk;
    }

    public String getCformapago() {
        return cformapago;
    }

    public void setCformapago(String cformapago) {
        this.cformapago = cformapago;
    }

    public String getEventorenovacion() {
        return eventorenovacion;
    }

    public void setEventorenovacion(String eventorenovacion) {
        this.eventorenovacion = eventorenovacion;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String ccuenta_debito) {
        this.ccuenta_debito = ccuenta_debito;
    }
}
