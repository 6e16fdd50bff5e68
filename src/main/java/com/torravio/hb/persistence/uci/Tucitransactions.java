/*
 * JPA entity for table TUCITRANSACTIONS, keyed by a six-part TucitransactionsKey, with four string
 * columns: activado, canalesexcluidos, manejador and parametros. Each is stored and returned
 * exactly as given; this class neither tests activado nor parses canalesexcluidos or parametros,
 * so their contents are not checked here.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUCITRANSACTIONS")
public class Tucitransactions {

    @EmbeddedId
    private TucitransactionsKey pk;
    private String activado;
    private String canalesexcluidos;
    private String manejador;
    private String parametros;

    public Tucitransactions() {
    }

    public TucitransactionsKey getPk() {
        return pk;
    }

    public void setPk(TucitransactionsKey pk) {
        this.pk = pk;
    }

    public String getActivado() {
        return activado;
    }

    public void setActivado(String activado) {
        this.activado = activado;
    }

    public String getCanalesexcluidos() {
        return canalesexcluidos;
    }

    public void setCanalesexcluidos(String canalesexcluidos) {
        this.canalesexcluidos = canalesexcluidos;
    }

    public String getManejador() {
        return manejador;
    }

    public void setManejador(String manejador) {
        this.manejador = manejador;
    }

    public String getParametros() {
        return parametros;
    }

    public void setParametros(String parametros) {
        this.parametros = parametros;
    }
}
