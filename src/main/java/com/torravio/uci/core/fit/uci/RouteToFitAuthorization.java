/*
 * When the _AUTHORIZE_ field is present, swaps the detail's header subsystem, transaction and
 * version with the values in the CSUBSISTEMA, CTRANSACCION and VERSIONTRANSACCION fields. It then
 * marks the FINANCIERO table non-financial and read-only and sends the detail, replacing it with
 * the reply. A missing _AUTHORIZE_ value skips all of this with success.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Table;
import com.torravio.uci.core.fit.TorravioSender;

public class RouteToFitAuthorization extends DetailProcess {
    
    /**
     * Do work.
     * 
     * @return Execution result
     */
    @Override
    public boolean process() {
        try {
            String authorize=(String) detail.findFieldByNameCreate("_AUTHORIZE_").getValue();
            if (authorize==null){
                return true;
            }
            
            // Both sets are read before any write so neither is lost: header S/T/V with fields
            // X/Y/Z ends as header X/Y/Z with fields S/T/V.
            String subsystem=detail.getSubsystem();
            String transaction=detail.getTransaction();
            String version=detail.getVersion();
            
            String csubsistema=(String) detail.findFieldByNameCreate("CSUBSISTEMA").getValue();
            String ctransaccion=(String) detail.findFieldByNameCreate("CTRANSACCION").getValue();
            String versiontransaccion=(String) detail.findFieldByNameCreate("VERSIONTRANSACCION").getValue();
            
            detail.setSubsystem(csubsistema);
            detail.setTransaction(ctransaccion);
            detail.setVersion(versiontransaccion);
            
            detail.findFieldByNameCreate("CSUBSISTEMA").setValue(subsystem);
            detail.findFieldByNameCreate("CTRANSACCION").setValue(transaction);
            detail.findFieldByNameCreate("VERSIONTRANSACCION").setValue(version);

            // A missing FINANCIERO table throws on use and ends in a handled error.
            Table table=detail.findTableByAlias("FINANCIERO");
            table.setFinancial(false);
            table.setReadonly(true);

            TorravioSender fs = new TorravioSender(detail);
            detail = fs.send();


        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }
}
