/*
 * Sends the original request held by RequestData rather than the current detail, replaces the
 * detail with the result, and returns true only when the response code is "0"; exceptions become a
 * handled response and false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.RequestData;

/**
 * Plan routing for a generic concept.
 * 
 */
public class Route2FitSingle extends DetailProcess {
    
    /**
     * Do work.
     * 
     * @return Execution result
     */
    @Override
    public boolean process() {
        try {
            if (detail.getChannel() == null || detail.getChannel().compareTo("")==0)
                detail.setChannel("PC");
            TorravioSender fs=new TorravioSender(RequestData.getRequest());
            detail=fs.send();
            // Any response code other than "0" yields false, and the returned detail stays as the
            // current one.
            if (detail.getResponse().getCode().compareTo("0")!=0){
                detail.setResponse(detail.getResponse());
                return false;
            }
            detail.setResponse(detail.getResponse());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }
}
