package com.torravio.uci.core.fit.uci.control;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.core.fit.uci.DetailProcess;

/**
 * Validador (Acumulador) de montos de transacciones maximas Segun tipo,instancia,pagos
 */
public class ValidateMaxTransaction extends DetailProcess {

    /**
	 * Constructor de ValidateMaxTransaction
	 */
    public ValidateMaxTransaction() {
    }

    @Override
    public boolean process() {
        try {
            validate(detail);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }

    /**
     * Validar monto máximo
     *
     * TODO: Obtener el débito de la oficina contable o actual y validar
     *
     * @param pDetail
     *            Detalle de la transacción
     * @throws Exception
     * @deprecated
     */
    @Deprecated
    private void validate(Detail pDetail) throws Exception {
        throw new RuntimeException("Método validate en clase ValidateMaxTransaction deprecado.");
    }

}
