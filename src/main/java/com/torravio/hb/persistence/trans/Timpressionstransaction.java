/*
 * JPA entity for TIMPRESSIONSTRANSACTION, keyed by a five-part TimpressionstransactionKey. Its
 * plain columns activo, recibo, tipoimpresora and copias are set and read through unchecked
 * accessors.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TIMPRESSIONSTRANSACTION")
public class Timpressionstransaction {

    @EmbeddedId
    private TimpressionstransactionKey pk;
    /**
     * activo is a String, not a Boolean, so any comparison has to match the stored text exactly.
     */
    private String activo;
    private String recibo;
    private String tipoimpresora;
    /**
     * Integer, so copias may be null; code that uses it as a count must handle null before
     * unboxing, or a NullPointerException follows.
     */
    private Integer copias;

    public Timpressionstransaction() {
    }

    public TimpressionstransactionKey getPk() {
        return pk;
    }

    public void setPk(TimpressionstransactionKey pk) {
        this.pk = pk;
    }

    public String getActivo() {
        return activo;
    }

    public void setActivo(String activo) {
        this.activo = activo;
    }

    public String getRecibo() {
        return recibo;
    }

    public void setRecibo(String recibo) {
        this.recibo = recibo;
    }

    public String getTipoimpresora() {
        return tipoimpresora;
    }

    public void setTipoimpresora(String tipoimpresora) {
        this.tipoimpresora = tipoimpresora;
    }

    public Integer getCopias() {
        return copias;
    }

    public void setCopias(Integer copias) {
        this.copias = copias;
    }
}
