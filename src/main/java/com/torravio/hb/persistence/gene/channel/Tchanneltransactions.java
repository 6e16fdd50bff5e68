/*
 * Maps the TCHANNELTRANSACTIONS table to an entity keyed by TchanneltransactionsKey, a
 * numeromensaje and particion pair. The nine-argument constructor fills the key and the fields
 * known when a row is created, including the Timestamp freal, the java.sql.Date fcontable and the
 * BigDecimal monto. The other six columns start null and are filled through setters. JPA reads and
 * writes the fields directly because @EmbeddedId sits on a field.
 */
package com.torravio.hb.persistence.gene.channel;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCHANNELTRANSACTIONS")
public class Tchanneltransactions {

    @EmbeddedId
    private TchanneltransactionsKey pk;
    /**
     * ccanal and cterminal are plain String columns, not associations to Tchannelsid or Terminal,
     * so JPA enforces no link between them.
     */
    private String ccanal;
    private String cdispositivo;
    private Timestamp freal;
    /**
     * java.sql.Date maps to a SQL DATE, so fcontable holds only a day. freal, a Timestamp, keeps
     * the time of day too.
     */
    private Date fcontable;
    private BigDecimal monto;
    private String transaccion;
    private String idoriginal;
    private String cterminal;
    private String cresultado;
    private String cresultado_enviado;
    /**
     * length = 4000 only shapes generated DDL. Nothing in this class trims resultado, so a longer
     * string reaches the database unchanged and the column decides what happens.
     */
    @Column(length = 4000)
    private String resultado;
    private BigDecimal valordispensado;
    private String ccanal_destino;
    private String ccanal_origen;

    /**
     * JPA requires this public no-arg constructor to instantiate the rows it loads.
     */
    public Tchanneltransactions() {
    }

    /**
     * Leaves cresultado, cresultado_enviado, resultado, valordispensado, ccanal_destino and
     * ccanal_origen null. Set them before persist if their columns do not accept NULL.
     */
    public Tchanneltransactions(TchanneltransactionsKey pk, String ccanal, String cdispositivo, Timestamp freal, Date fcontable,
            BigDecimal monto, String transaccion, String idoriginal, String cterminal) {
        this.pk = pk;
        this.ccanal = ccanal;
        this.cdispositivo = cdispositivo;
        this.freal = freal;
        this.fcontable = fcontable;
        this.monto = monto;
        this.transaccion = transaccion;
        this.idoriginal = idoriginal;
        this.cterminal = cterminal;
    }

    public TchanneltransactionsKey getPk() {
        return pk;
    }

    public void setPk(TchanneltransactionsKey pk) {
        this.pk = pk;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public String getCdispositivo() {
        return cdispositivo;
    }

    public void setCdispositivo(String cdispositivo) {
        this.cdispositivo = cdispositivo;
    }

    public Timestamp getFreal() {
        return freal;
    }

    public void setFreal(Timestamp freal) {
        this.freal = freal;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public String getTransaccion() {
        return transaccion;
    }

    public void setTransaccion(String transaccion) {
        this.transaccion = transaccion;
    }

    public String getIdoriginal() {
        return idoriginal;
    }

    public void setIdoriginal(String idoriginal) {
        this.idoriginal = idoriginal;
    }

    public String getCterminal() {
        return cterminal;
    }

    public void setCterminal(String cterminal) {
        this.cterminal = cterminal;
    }

    public String getCresultado() {
        return cresultado;
    }

    public void setCresultado(String cresultado) {
        this.cresultado = cresultado;
    }

    public String getCresultado_enviado() {
        return cresultado_enviado;
    }

    public void setCresultado_enviado(String cresultado_enviado) {
        this.cresultado_enviado = cresultado_enviado;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public BigDecimal getValordispensado() {
        return valordispensado;
    }

    public void setValordispensado(BigDecimal valordispensado) {
        this.valordispensado = valordispensado;
    }

    public String getCcanal_destino() {
        return ccanal_destino;
    }

    public void setCcanal_destino(String ccanal_destino) {
        this.ccanal_destino = ccanal_destino;
    }

    public String getCcanal_origen() {
        return ccanal_origen;
    }

    public void setCcanal_origen(String ccanal_origen) {
        this.ccanal_origen = ccanal_origen;
    }
}
