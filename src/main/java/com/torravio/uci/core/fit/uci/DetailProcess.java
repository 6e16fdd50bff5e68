package com.torravio.uci.core.fit.uci;

import com.torravio.dto.management.Detail;
import com.torravio.uci.common.UCIException;

public abstract class DetailProcess {

    protected Detail detail;

    /**
     * Metodo abstracto a implementar
     * @return
     */
    public abstract boolean process();

    /**
     * Obtener el valor de un campo
     * @param pField el nombre del campo
     * @return
     * @throws Exception
     */
    protected String getValue(String pField) throws Exception {
        try {
            return (String) detail.findFieldByName(pField).getValue();
        } catch (Exception e) {
            throw new UCIException("UCIERR", "ERROR AL OBTENER EL CAMPO " + pField);
        }
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }
}
