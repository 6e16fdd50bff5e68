/*
 * Holds a Detail and, on execute, sets its _NEEDAUT field to "0" and _AUTOLOTE to "1" through
 * findFieldByNameCreate, then sends it with a DetailSender built from the torravio.channel and
 * torravio.device parameters and returns the sender's result.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.dto.management.Detail;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;

/**
 * Ejecuta en linea (forma sincrona de ThreadAuthorization) la transaccion guardada cuyo
 * sobregiro fue autorizado.
 */
public class OverdrawAuthorization {

    private final Detail detail;

    public OverdrawAuthorization(Detail pDetail) {
        this.detail = pDetail;
    }

    /**
     * Changes the Detail given to the constructor in place, so the caller's object keeps the new
     * values after the call.
     */
    public Detail execute() throws Exception {
        detail.findFieldByNameCreate("_NEEDAUT").setValue("0");
        detail.findFieldByNameCreate("_AUTOLOTE").setValue("1");
        Parameters param = Parameters.getInstance();
        return new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device"))
                .send(detail);
    }
}
