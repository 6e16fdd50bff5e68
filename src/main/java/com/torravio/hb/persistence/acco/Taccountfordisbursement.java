/*
 * JPA entity mapped to table TCUENTAPARADESEMBOLSO. Its identity comes from the embedded
 * TaccountfordisbursementKey, and its other fields are columns under default naming.
 */
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAPARADESEMBOLSO")
public class Taccountfordisbursement {

    @EmbeddedId
    private TaccountfordisbursementKey pk;
    private String cformadesembolso;
    private String eventocancelacion;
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
    private String ccuenta_credito;

    public Taccountfordisbursement() {
    }

    public TaccountfordisbursementKey getPk() {
        return pk;
    }

    public void setPk(TaccountfordisbursementKey pk) {
        this.pk = pk;
    }

    public String getCformadesembolso() {
        return cformadesembolso;
    }

    public void setCformadesembolso(String cformadesembolso) {
        this.cformadesembolso = cformadesembolso;
    }

    public String getEventocancelacion() {
        return eventocancelacion;
    }

    public void setEventocancelacion(String eventocancelacion) {
        this.eventocancelacion = eventocancelacion;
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

    public String getCcuenta_credito() {
        return ccuenta_credito;
    }

    public void setCcuenta_credito(String ccuenta_credito) {
        this.ccuenta_credito = ccuenta_credito;
    }
}
