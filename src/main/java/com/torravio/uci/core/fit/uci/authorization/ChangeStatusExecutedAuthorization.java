package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.uci.core.fit.uci.DetailProcess;

/**
 * Proceso deprecado para cambiar estatus a ejecutado de una autorización
 */
public class ChangeStatusExecutedAuthorization extends DetailProcess {

    @Override
    public boolean process() {
        throw new RuntimeException("Clase ChangeStatusExecutedAuthorization deprecada.");
    }

}
