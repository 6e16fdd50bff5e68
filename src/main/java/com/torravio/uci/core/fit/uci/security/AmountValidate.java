/*
 * Lets transaction 0000 of subsystem 01 through and rejects every other transaction with error
 * SEC025, reporting the rejection as the detail's response.
 */
package com.torravio.uci.core.fit.uci.security;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.math.BigDecimal;

public class AmountValidate extends DetailProcess {
    public boolean process() {
        try {
            String dsubsystem = detail.getSubsystem();
            String dtransaction = detail.getTransaction();
            // Both codes must match exactly; for example subsystem 01 with transaction 0001 falls
            // to the rejection.
            if (dsubsystem.compareTo("01") == 0 && dtransaction.compareTo("0000") == 0) {
                return true;
            } else {
                Integer dcompany = detail.getCompany();
                String duser = detail.getUser();
                Integer drol = detail.getRole();

                BigDecimal amount=new BigDecimal(0);

                throw new TorravioException("SEC025", "TRANSACCION NO PERMITIDA PARA EL ROL {0} CON EL MONTO {1}", new Object[]{drol, amount});
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
