/*
 * Handles messages whose payload is a Detail. process sends the request through a DetailSender
 * aimed at the channel and device in the torravio.channel and torravio.device parameters. It then
 * puts the answer, or on failure the request carrying an error response, into the reply message,
 * along with the source server, channel and device held by the base class and the RESPONSE type
 * code. The other methods wrap a Detail in a DetailMessage addressed to a given channel and
 * device, and read the message id and type from a Detail.
 */
package com.torravio.uci.core;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailMessage;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Procesa los Detail que llegan por el canal FIT: los envia por DetailSender y responde
 * al canal con el resultado.
 */
public class UCIFIT extends ProcessMessage implements ParseMessage {

    @Override
    public String getIdentifier() throws Exception {
        // Only a Detail payload yields an id; any other payload gives null instead of failing a
        // cast.
        return msgData instanceof Detail ? ((Detail) msgData).getMessageid() : null;
    }

    @Override
    public Message getMessage() throws Exception {
        return new DetailMessage((Detail) msgData);
    }

    @Override
    public String getMessageType(Serializable pMessage) throws Exception {
        return pMessage instanceof Detail ? ((Detail) pMessage).getType() : null;
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice,
            Serializable pRequest) throws Exception {
        // Falls back to the request when the response is not a Detail, for example when an
        // exception object came back. A request that is not a Detail then fails the cast.
        Detail detail = (Detail) (pResponse instanceof Detail ? pResponse : pRequest);
        return toMessage(detail, pChannel, pDevice);
    }

    public Message serializableToMessage(Parser pData, String pChannel, String pDevice,
            Parser pRequest) throws Exception {
        // Takes the parsed response when present, otherwise the request, and turns it back into a
        // Detail with serialize.
        Detail detail = (Detail) (pData != null ? pData : pRequest).serialize();
        return toMessage(detail, pChannel, pDevice);
    }

    private Message toMessage(Detail pDetail, String pChannel, String pDevice) {
        Message msg = new DetailMessage(pDetail);
        msg.setChannel(pChannel);
        msg.setDevice(pDevice);
        return msg;
    }

    @Override
    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
        Detail request = (Detail) msgData;
        Detail answer;
        try {
            Parameters param = Parameters.getInstance();
            answer = new DetailSender(param.getValue("torravio.channel"), param.getValue("torravio.device"))
                    .send(request);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            request.setResponse(new ExceptionHandler(e, "es").manage());
            answer = request;
        }
        // The reply names the sender's server, channel and device as recorded by the base class,
        // and is typed as a response.
        pResponse.setObject(answer);
        pResponse.setStringProperty("SERVER", srcServer);
        pResponse.setStringProperty("CHANNEL", srcChannel);
        pResponse.setStringProperty("DISPOSITIVO", srcDevice);
        pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
        // true is returned on both paths; a failure shows up only inside the reply.
        return true;
    }
}
