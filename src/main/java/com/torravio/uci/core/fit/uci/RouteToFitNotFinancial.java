/*
 * Sends details that carry no _AUTHORIZE_ value after marking their FINANCIERO table non-financial
 * and read-only, replacing the detail with the reply. Details that have that value pass through
 * untouched. Exceptions become a handled response and false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Table;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.RequestData;

public class RouteToFitNotFinancial extends DetailProcess {
    
    /**
     * Do work.
     * 
     * @return Execution result
     */
    @Override
    public boolean process() {
        try {
            String authorize=(String) detail.findFieldByNameCreate("_AUTHORIZE_").getValue();
            if (authorize!=null){
                return true;
            }
            
            // The flags are changed before sending, so the send sees the table as non-financial
            // and read-only.
            Table table=detail.findTableByAlias("FINANCIERO");
            table.setFinancial(false);
            table.setReadonly(true);
            
            TorravioSender fs=new TorravioSender(detail);
            detail=fs.send();
	    if(RequestData.getPreparedRespose()!= null){}
            
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }
}
