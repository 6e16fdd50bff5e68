/*
 * Routes the inherited detail to the back end through TorravioSender and replaces it with the
 * returned detail, choosing among three send paths. An AUTORIZA value of "1" skips sending. A WEB
 * channel with type SIG, or a subsystem, transaction and version that all equal the pinpad
 * parameters, is sent and then any prepared response held by RequestData is preferred. Any other
 * detail is sent and fails when its response code is not "0". Exceptions become a handled response
 * and a false result.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.RequestData;

/**
 * Plan routing for a generic concept.
 * 
 */
public class Route2FitConcept extends DetailProcess {
    
    /**
     * Do work.
     * 
     * @return Execution result
     */
    @Override
    public boolean process() {
        try {
            // Only the exact value "1" ends processing here with success; null or any other value
            // continues to routing.
            String autoriza=(String)detail.findFieldByNameCreate("AUTORIZA").getValue();
            if (autoriza!=null){
                if (autoriza.compareTo("1")==0){
                    return true;
                }
            }
            // An empty or missing channel defaults to PC, so the WEB comparison below never sees
            // null.
            if (detail.getChannel() == null || detail.getChannel().compareTo("")==0)
                detail.setChannel("PC");
            if(detail.getChannel().compareTo("WEB")==0 && detail.getType().compareTo("SIG")==0){
                TorravioSender fs=new TorravioSender(detail);
                detail=fs.send();
                if(RequestData.getPreparedRespose()!= null){
                    detail=RequestData.getPreparedRespose();
                }
                return true;
            }
            String subsystem=Parameters.getInstance().getValue("pinpad.csubsistema");
            String transaction=Parameters.getInstance().getValue("pinpad.ctransaccion");
            String version=Parameters.getInstance().getValue("pinpad.versiontransaccion");
            if (detail.getSubsystem().compareTo(subsystem)==0&&detail.getTransaction().compareTo(transaction)==0&&detail.getVersion().compareTo(version)==0){
              TorravioSender fs=new TorravioSender(detail);
              detail=fs.send();
              if(RequestData.getPreparedRespose()!= null){
                    detail=RequestData.getPreparedRespose();
                }
              return true;              
            }
            TorravioSender fs=new TorravioSender(detail);
            Detail det=fs.send();
            detail=det;
            // A non-zero code returns false, with the sent detail and its response kept as the
            // current detail.
            if (det.getResponse().getCode().compareTo("0")!=0){
                detail.setResponse(det.getResponse());
                return false;
            }
            if (det.getType().compareTo("SIG")==0)
                detail=det;
            detail.setResponse(det.getResponse());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }
}
