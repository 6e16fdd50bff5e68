/*
 * Validates a PIN through the SIA device, skipping cards whose first four characters equal
 * `card.prefix`. It works like the password route, but it uses the fixed layouts
 * SIAF_LOGINHB_VAL_ENT for the request and SIAF_LOGINHB_VAL_SAL for the reply. It also logs the
 * raw outgoing message prefixed with ">" and the reply prefixed with "<". A MENSAJE other than
 * "0000", or any exception, becomes the detail's response through ExceptionHandler, and `process`
 * returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.PlainParser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

public class RouteToSiafValidatePin extends DetailProcess {

    
    @Override
    public boolean process() {
        try {
            String card_prefix = Parameters.getInstance().getValue("card.prefix");
            String card = (String)detail.findFieldByNameCreate("TARJETA").getValue();
            
            // A card shorter than four characters, or a null prefix, throws here and ends in the
            // failure path instead of skipping.
            if (card != null && card.substring(0,4).compareTo(card_prefix) == 0){
                return true;
            }

            DetailParser dp = new DetailParser();
            dp.parse(detail);

            PlainParser pp = new PlainParser("SIAF_LOGINHB_VAL_ENT");
            Serializable sendingData;
            try {
                // Mapping failures are rethrown as SIA002, which hides the underlying cause
                // message.
                Mapper map = new Mapper(dp, pp);
                Parser p = map.getDestiny();
                sendingData = p.serialize();
            } catch (Exception e) {
                e.printStackTrace();
                throw new TorravioException("SIA002", "NO SE HA PODIDO MAPEAR EL MENSAJE DE ENTRADA");
            }            
            UCILogger.getInstance().info(">" + sendingData);
            DeviceAddress address = new DeviceAddress("SIA", "SIAIN","SIAOUT");
            String data = sendingData.toString();
            // The first 40 characters of the serialized request, trimmed, identify the message. A
            // shorter request throws StringIndexOutOfBoundsException.
            String id = data.substring(0,40).trim();
            MessageSender snd = new MessageSender(sendingData,id, address, 30, SendType.REQUEST);
            snd.send();
            Serializable resp = snd.receive();
            UCILogger.getInstance().info("<" + resp);


            pp = new PlainParser("SIAF_LOGINHB_VAL_SAL");
            try {
                // If the reply does not match the validation layout, it is read as SIAF_SAL_ERROR.
                // The error text is MENSAJE followed by the trimmed DATA.
                pp.parse(resp);
            }catch(Exception e){
                pp = new PlainParser("SIAF_SAL_ERROR");
                pp.parse(resp);
                String message = (String)pp.getFieldValue("DATA");
                throw new TorravioException((String)pp.getFieldValue("MENSAJE"), (String)pp.getFieldValue("MENSAJE") + message.trim());
            }

            String code = (String) pp.getFieldValue("MENSAJE");
            // Any code other than "0000" fails the step. For example, "0200" with DATA "AB  "
            // gives the message "0200AB".
            if (code.compareTo("0000") != 0) {
                String message = (String)pp.getFieldValue("DATA");
                throw new TorravioException(code, code + message.trim());
            }
            
        }catch(Exception e){
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e,"es");
            detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }

}
