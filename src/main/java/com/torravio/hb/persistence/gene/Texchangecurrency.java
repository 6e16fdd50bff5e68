/*
 * Maps the TEXCHANGECURRENCY table to an entity keyed by TexchangecurrencyKey, with three
 * BigDecimal columns: montominimo, montomaximo and cotizacionaplicar.
 */
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TEXCHANGECURRENCY")
public class Texchangecurrency {

    @EmbeddedId
    private TexchangecurrencyKey pk;
    /**
     * BigDecimal keeps decimal values exactly, with no binary rounding. The entity checks no
     * relation between montominimo and montomaximo, so whatever pair the table holds is loaded as
     * is.
     */
    private BigDecimal montominimo;
    private BigDecimal montomaximo;
    private BigDecimal cotizacionaplicar;

    public Texchangecurrency() {
    }

    public TexchangecurrencyKey getPk() {
        return pk;
    }

    public void setPk(TexchangecurrencyKey pk) {
        this.pk = pk;
    }

    public BigDecimal getMontominimo() {
        return montominimo;
    }

    public void setMontominimo(BigDecimal montominimo) {
        this.montominimo = montominimo;
    }

    public BigDecimal getMontomaximo() {
        return montomaximo;
    }

    public void setMontomaximo(BigDecimal montomaximo) {
        this.montomaximo = montomaximo;
    }

    public BigDecimal getCotizacionaplicar() {
        return cotizacionaplicar;
    }

    public void setCotizacionaplicar(BigDecimal cotizacionaplicar) {
        this.cotizacionaplicar = cotizacionaplicar;
    }
}
