/*
 * Maps rows of the TRECIBOMOVIMIENTOS table, whose name differs from the class name, to a JPA
 * entity keyed by TreceivedmovementKey. Besides the key it holds the recibo text, tipoimpresora
 * and a copias count as columns.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRECIBOMOVIMIENTOS")
public class Treceivedmovement {

    @EmbeddedId
    private TreceivedmovementKey pk;
    /**
     * length = 4000 sets the column size used when the schema is generated from this mapping;
     * nothing in this class checks the length of text given to setRecibo.
     */
    @Column(length = 4000)
    private String recibo;
    private String tipoimpresora;
    /**
     * Integer rather than int, so a null column maps to null; unboxing a null copias into an int
     * throws NullPointerException.
     */
    private Integer copias;

    public Treceivedmovement() {
    }

    public TreceivedmovementKey getPk() {
        return pk;
    }

    public void setPk(TreceivedmovementKey pk) {
        this.pk = pk;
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
