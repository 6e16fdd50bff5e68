/*
 * Maps rows of the TBALANCE table to an entity identified by the five-part TbalanceKey, with one
 * more column, the BigDecimal saldomonedacuenta.
 */
package com.torravio.hb.persistence.fin;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBALANCE")
public class Tbalance {

    @EmbeddedId
    private TbalanceKey pk;
    private BigDecimal saldomonedacuenta;

    public Tbalance() {
    }

    public TbalanceKey getPk() {
        return pk;
    }

    public void setPk(TbalanceKey pk) {
        this.pk = pk;
    }

    public BigDecimal getSaldomonedacuenta() {
        return saldomonedacuenta;
    }

    public void setSaldomonedacuenta(BigDecimal saldomonedacuenta) {
        this.saldomonedacuenta = saldomonedacuenta;
    }
}
