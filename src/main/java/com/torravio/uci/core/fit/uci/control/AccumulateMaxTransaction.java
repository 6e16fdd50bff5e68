package com.torravio.uci.core.fit.uci.control;

import com.torravio.uci.core.fit.uci.DetailProcess;

/**
 * Acumulador para los montos de transacciones maximas
 */
public class AccumulateMaxTransaction extends DetailProcess {

    /**
     * Constructor de AccumulateMaxTransaction
     */
    public AccumulateMaxTransaction() {
    }

    @Override
    public boolean process() {
        throw new RuntimeException(
                "La clase AccumulateMaxTransaction no puede llamar a clases de negocio porque ha sido deprecada."); //TODO Revisar clase para decidir su posible eliminación
    }

}
