/*
 * JPA entity for table TROUTEDTRANSACTIONS, keyed by a TroutedtransactionsKey of idtransaccion,
 * ccanal and a Timestamp freal. Like Troute, its columns come in a destino set and a copia set,
 * each holding a ccanal, a cresultado, an idtransaccion, an error text, a Clob trama and a
 * BigDecimal tiempo, plus one idtransaccionreverso. The class only stores values: the key is given
 * through the constructor or setPk, and every other field is filled by its own setter with no
 * checks.
 */
package com.torravio.hb.persistence.uci;

import java.math.BigDecimal;
import java.sql.Clob;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TROUTEDTRANSACTIONS")
public class Troutedtransactions {

    @EmbeddedId
    private TroutedtransactionsKey pk;
    private String ccanal_destino;
    private String cresultado_destino;
    private String idtransaccion_destino;
    /**
     * length 4000 sets the column size for schema generation; nothing in this class shortens a
     * longer text, so keeping it within 4000 characters is up to the code that calls the setter.
     */
    @Column(length = 4000)
    private String textoerror_destino;
    @Lob
    private Clob trama_destino;
    /**
     * BigDecimal keeps the stored number exactly, scale included, instead of rounding it as a
     * double would.
     */
    private BigDecimal tiempodestino;
    private String ccanal_copia;
    private String cresultado_copia;
    private String idtransaccion_copia;
    @Column(length = 4000)
    private String textoerror_copia;
    /**
     * Same large-object mapping and transaction rule as trama_destino.
     */
    @Lob
    private Clob trama_copia;
    private BigDecimal tiempocopia;
    private String idtransaccionreverso;

    /**
     * No-argument constructor required by JPA; every field starts null.
     */
    public Troutedtransactions() {
    }

    /**
     * Sets only the key; all destino, copia and reverso fields stay null until their setters run.
     */
    public Troutedtransactions(TroutedtransactionsKey pk) {
        this.pk = pk;
    }

    public TroutedtransactionsKey getPk() {
        return pk;
    }

    public void setPk(TroutedtransactionsKey pk) {
        this.pk = pk;
    }

    public String getCcanal_destino() {
        return ccanal_destino;
    }

    public void setCcanal_destino(String ccanal_destino) {
        this.ccanal_destino = ccanal_destino;
    }

    public String getCresultado_destino() {
        return cresultado_destino;
    }

    public void setCresultado_destino(String cresultado_destino) {
        this.cresultado_destino = cresultado_destino;
    }

    public String getIdtransaccion_destino() {
        return idtransaccion_destino;
    }

    public void setIdtransaccion_destino(String idtransaccion_destino) {
        this.idtransaccion_destino = idtransaccion_destino;
    }

    public String getTextoerror_destino() {
        return textoerror_destino;
    }

    public void setTextoerror_destino(String textoerror_destino) {
        this.textoerror_destino = textoerror_destino;
    }

    public Clob getTrama_destino() {
        return trama_destino;
    }

    public void setTrama_destino(Clob trama_destino) {
        this.trama_destino = trama_destino;
    }

    public BigDecimal getTiempodestino() {
        return tiempodestino;
    }

    public void setTiempodestino(BigDecimal tiempodestino) {
        this.tiempodestino = tiempodestino;
    }

    public String getCcanal_copia() {
        return ccanal_copia;
    }

    public void setCcanal_copia(String ccanal_copia) {
        this.ccanal_copia = ccanal_copia;
    }

    public String getCresultado_copia() {
        return cresultado_copia;
    }

    public void setCresultado_copia(String cresultado_copia) {
        this.cresultado_copia = cresultado_copia;
    }

    public String getIdtransaccion_copia() {
        return idtransaccion_copia;
    }

    public void setIdtransaccion_copia(String idtransaccion_copia) {
        this.idtransaccion_copia = idtransaccion_copia;
    }

    public String getTextoerror_copia() {
        return textoerror_copia;
    }

    public void setTextoerror_copia(String textoerror_copia) {
        this.textoerror_copia = textoerror_copia;
    }

    public Clob getTrama_copia() {
        return trama_copia;
    }

    public void setTrama_copia(Clob trama_copia) {
        this.trama_copia = trama_copia;
    }

    public BigDecimal getTiempocopia() {
        return tiempocopia;
    }

    public void setTiempocopia(BigDecimal tiempocopia) {
        this.tiempocopia = tiempocopia;
    }

    public String getIdtransaccionreverso() {
        return idtransaccionreverso;
    }

    public void setIdtransaccionreverso(String idtransaccionreverso) {
        this.idtransaccionreverso = idtransaccionreverso;
    }
}
