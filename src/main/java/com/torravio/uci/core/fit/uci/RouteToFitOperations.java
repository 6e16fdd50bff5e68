/*
 * Sends only WEB-channel details whose _AUTHORIZE_ code is "003", replacing the detail with the
 * reply. A null channel, any other channel or another code returns true without sending.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.uci.core.fit.TorravioSender;

public class RouteToFitOperations extends DetailProcess {

    /**
     * Do work.
     * 
     * @return Execution result
     */
    @Override
    public boolean process() {
        String channel=detail.getChannel();
        if (channel==null){
            return true;
        }
        if (channel.compareTo("WEB")!=0)
            return true;
        //Take the authorization code
        String authorize=(String) detail.findFieldByNameCreate("_AUTHORIZE_").getValue();
        // A missing authorization code counts as "003", so WEB details without the field are sent.
        if (authorize==null){
            authorize="003";
        }
        if (authorize.compareTo("003")!=0){
            return true;
        }
        try {
            if(detail.getChannel().compareTo("WEB")!=0)
                return false;
            
            TorravioSender fs = new TorravioSender(detail);
            // No response code is checked; only an exception yields false.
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
