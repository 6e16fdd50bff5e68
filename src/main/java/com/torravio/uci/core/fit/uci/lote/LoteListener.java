package com.torravio.uci.core.fit.uci.lote;

import com.torravio.hb.persistence.lote.Tmessagelote;

public interface LoteListener {
    /**
     * Este método se ejecuta al inicio de la transformación
     */
    public abstract void preProcess(Tmessagelote pLoteReference) throws Exception;

    /**
     * Este método se ejecuta al finalizar el proceso de transformación
     */
    public abstract void postProcess(Tmessagelote pLoteReference) throws Exception;
}
