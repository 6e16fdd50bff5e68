package com.torravio.uci.core.fit.uci;

import com.torravio.dto.management.Table;

/**
 * Clase que inhabilita el indicador de transacción financiera de la tabla
 * FINANCIERO en el detalle
 */
public class DisableFinancial extends DetailProcess {

    @Override
    public boolean process() {
        for (Table table : detail.getTables()) {
            if (table.getName().compareTo("FINANCIERO") == 0 && table.isFinancial()) {
                table.setFinancial(false);
            }
        }

        return true;
    }
}
