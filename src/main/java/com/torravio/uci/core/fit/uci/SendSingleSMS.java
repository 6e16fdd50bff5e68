/*
 * Sends one SMS from the SMS_PHONE and SMS_MSG fields of the detail as an advice to the FIT SMS
 * device. sendSMS packs the phone and text into a map and sends it without waiting for a reply.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SendSingleSMS extends DetailProcess {

    @Override
    public boolean process() {
        try {
            String phone = (String) detail.findFieldByNameCreate("SMS_PHONE").getValue();
            String msg = (String) detail.findFieldByNameCreate("SMS_MSG").getValue();
            
            // When either field is missing, nothing is sent and no response is set, yet the step
            // still reports success.
            if (phone == null ||  msg == null){
                return true;
            }
            
            
            sendSMS(phone, msg);
            detail.setResponse(new GeneralResponse("0","SMS OK"));
            return true;
        }catch(Exception e){
            ExceptionHandler eh = new ExceptionHandler(e,"es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
    
    
    public void sendSMS(String pPhone,String pMessage) throws Exception{
        Map<String,String> m = new HashMap<String,String>();
        m.put("phone", pPhone);
        m.put("msg",pMessage);
        Serializable request = (Serializable)m;
        DeviceAddress address = new DeviceAddress("FIT","SMS");
        // The phone number is also passed as the message id; no receive follows, so only send
        // failures reach the caller.
        MessageSender snd = new MessageSender(request,pPhone,address, 50, SendType.ADVICE);
        snd.send();
        
    }
}
