/*
 * Routes a detail to the back end and keeps whatever comes back, without checking its response
 * code. WEB requests of type SIG send the current detail and prefer a prepared response from
 * RequestData; all others send the original request held by RequestData. Exceptions are logged
 * through UCILogger and turned into a handled response with a false result.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.RequestData;

public class Route2Uba extends DetailProcess {

    @Override
    public boolean process() {
        try {
            if (detail.getChannel()==null||detail.getChannel().compareTo("")==0)
                detail.setChannel("PC");
            if(detail.getChannel().compareTo("WEB")==0 && detail.getType().compareTo("SIG")==0){
                TorravioSender fs=new TorravioSender(detail);
                detail=fs.send();
                if(RequestData.getPreparedRespose()!= null){
                    detail=RequestData.getPreparedRespose();
                }
                return true;
            }
            TorravioSender fs=new TorravioSender(RequestData.getRequest());
            Detail det=fs.send();
            detail=det;
            return true;
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }

    }
}
