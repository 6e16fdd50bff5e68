/*
 * Sends a wrapped request as an advice message to the FIT/BATCH address through MessageSender,
 * writes the outcome onto the request as a GeneralResponse, and returns that same object.
 */
package com.torravio.uci.core.fit;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

public class BatchSender {
    
    private Serializable request;
    
    public BatchSender(Serializable pRequest) {
        super();
        this.request=pRequest;
    }
    
    public Serializable send(){
        // detail aliases the request, so the response is set on the caller's own object, which
        // must be a Detail.
        Serializable detail=this.request;
        try {
            int timeout = 18000000;
            DeviceAddress address = this.getFitAddress();
            MessageSender snd = new MessageSender(request, "", address, timeout, SendType.ADVICE);
            snd.send();
            // Code "0" marks a send that threw nothing.
            GeneralResponse gr = new GeneralResponse("0");
            ((Detail) detail).setResponse(gr);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure records the exception's class name as the code, e.g.
            // "java.io.IOException".
            GeneralResponse gr = new GeneralResponse(e.getClass().getName());
            ((Detail) detail).setResponse(gr);
        }
        return detail;
    }
    
    /**
     * Obtiene la dirección del servidor FIT que atenderá la petición
     * @return la dirección del servidor FIT
     * @throws Exception
     */
    private DeviceAddress getFitAddress() throws Exception {
        return new DeviceAddress("FIT", "BATCH");
    }

}
