/*
 * Sends a string request to one channel/device pair through MessageSender and waits for the reply.
 * It returns the reply as a string, or null when none arrives.
 */
package com.torravio.uci.core.atm;

import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

public class ATMMessageSender {

    public String sendAndReceive(String pChannel, String pDevice,String pMessage, int pWaitTimeout) throws Exception {
        DeviceAddress from; 
        Serializable data;
        String message = "";
        data = pMessage;
        from = new DeviceAddress(pChannel,pDevice);
        // send is called before receive on the same instance, so the reply is read from the sender
        // that issued the request.
        MessageSender snd = new MessageSender(data, "22", from, pWaitTimeout, SendType.REQUEST);
        snd.send();
        data = snd.receive();
        
        // A null reply is logged with its channel and device, then returned as null rather than
        // cast.
        if (data == null) {
        	UCILogger.getInstance().warning("Mensaje Nulo de "+pChannel+" "+pDevice);
        	return null;
        }
        message = (String) data;
        
        return message;
    }

}
