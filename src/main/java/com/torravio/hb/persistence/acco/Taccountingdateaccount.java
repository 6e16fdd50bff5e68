/*
 * JPA entity mapped to table TACCOUNTINGDATEACCOUNT, keyed by the six-part
 * TaccountingdateaccountKey. Besides the key it stores a code, a result, a processing timestamp, a
 * date-only closing value and an error text.
 */
package com.torravio.hb.persistence.acco;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TACCOUNTINGDATEACCOUNT")
public class Taccountingdateaccount {

    @EmbeddedId
    private TaccountingdateaccountKey pk;
    private String ccodigoprocesar;
    private String cresultado;
    /**
     * A Timestamp, so the date and the time of day are both kept.
     */
    private Timestamp frealproceso;
    /**
     * A java.sql.Date, so it holds a calendar date and no time of day.
     */
    private Date fultimocierre;
    /**
     * The only column with an explicit length. The other string columns use the JPA default length
     * of 255.
     */
    @Column(length = 4000)
    private String textoerror;

    public Taccountingdateaccount() {
    }

    public TaccountingdateaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountingdateaccountKey pk) {
        this.pk = pk;
    }

    public String getCcodigoprocesar() {
        return ccodigoprocesar;
    }

    public void setCcodigoprocesar(String ccodigoprocesar) {
        this.ccodigoprocesar = ccodigoprocesar;
    }

    public String getCresultado() {
        return cresultado;
    }

    public void setCresultado(String cresultado) {
        this.cresultado = cresultado;
    }

    public Timestamp getFrealproceso() {
        return frealproceso;
    }

    public void setFrealproceso(Timestamp frealproceso) {
        this.frealproceso = frealproceso;
    }

    public Date getFultimocierre() {
        return fultimocierre;
    }

    public void setFultimocierre(Date fultimocierre) {
        this.fultimocierre = fultimocierre;
    }

    public String getTextoerror() {
        return textoerror;
    }

    public void setTextoerror(String textoerror) {
        this.textoerror = textoerror;
    }
}
