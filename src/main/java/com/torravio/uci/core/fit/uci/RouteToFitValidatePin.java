/*
 * Validates a card PIN by sending the detail as a CON query to the PIN transaction named in
 * Parameters, then restores the original request from RequestData as the detail. Cards whose first
 * four characters differ from the card.prefix parameter skip validation with success; a null card
 * is validated. A non-zero reply code is raised as a TorravioException, so the handler builds the
 * error response and false is returned.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Uid;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Table;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.RequestData;

public class RouteToFitValidatePin extends DetailProcess{
    
    @Override
    public boolean process(){
        try {
            String card_prefix = Parameters.getInstance().getValue("card.prefix");
            String card=(String) detail.findFieldByNameCreate("TARJETA").getValue();           
            // Cards shorter than four characters throw here and end as a handled error.
            if (card!=null&&card.substring(0,4).compareTo(card_prefix)!=0){
                return true;
            }
            String csubsistema=Parameters.getInstance().getValue("pin.csubsistema");
            String ctransaccion=Parameters.getInstance().getValue("pin.ctransaccion");
            String versiontransaccion=Parameters.getInstance().getValue("pin.versiontransaccion");
            
            detail.setSubsystem(csubsistema);
            detail.setTransaction(ctransaccion);
            detail.setVersion(versiontransaccion);
            
            Table table=detail.findTableByAlias("FINANCIERO");
            table.setFinancial(false);
            table.setReadonly(true);
            
            detail.setType("CON");
            // The PIN query gets its own message id from Uid.
            String messagenumber=Uid.getString();
            detail.setMessageid(messagenumber);
            TorravioSender fs=new TorravioSender(detail);
            detail=fs.send();
            if (detail.getResponse().getCode().compareTo("0")!=0){
                throw new TorravioException(detail.getResponse().getCode(), detail.getResponse().getUserMessage(), new Object[]{});
            }
            detail=RequestData.getRequest();
            
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }
}
