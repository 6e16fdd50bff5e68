/*
 * Forwards a transaction detail to the SIA device, unless the card number starts with the
 * configured `card.prefix`. It builds an outgoing plain-text message from the layout named in the
 * detail's SEND_STR field and sends it as a request. It then parses the reply with the layout
 * named in RECEIVE_STR. A MENSAJE of "0000" passes. Any other code, and any exception along the
 * way, is turned by ExceptionHandler into the detail's response, and `process` returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.PlainParser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

public class RouteToSiafPassword extends DetailProcess {

    
    @Override
    public boolean process() {
        try {
            String card_prefix = Parameters.getInstance().getValue("card.prefix");
            String card = (String)detail.findFieldByNameCreate("TARJETA").getValue();
            
            // Returning true here passes the step without contacting SIA. A card shorter than four
            // characters makes `substring` throw, and a null `card.prefix` makes `compareTo`
            // throw; either way the outer catch records a failure.
            if (card != null && card.substring(0,4).compareTo(card_prefix) == 0){
                return true;
            }

            DetailParser dp = new DetailParser();
            // The parsed detail becomes the source side of the mapping below.
            dp.parse(detail);

            String structure = (String) detail.findFieldByNameCreate("SEND_STR").getValue();
            // A missing send layout stops the step before anything is sent.
            if (structure == null) {
                throw new TorravioException("SIA001", "ESTRUCTURA DE ENVIO NO DEFINIDA");
            }
            PlainParser pp = new PlainParser(structure);
            Serializable sendingData;
            try {
                // Mapper fills the destination layout from the detail parser. Any mapping or
                // serialization failure is reported as SIA002, and the original exception is only
                // printed.
                Mapper map = new Mapper(dp, pp);
                Parser p = map.getDestiny();
                sendingData = p.serialize();
            } catch (Exception e) {
                e.printStackTrace();
                throw new TorravioException("SIA002", "NO SE HA PODIDO MAPEAR EL MENSAJE DE ENTRADA");
            }            
            DeviceAddress address = new DeviceAddress("SIA", "SIAIN","SIAOUT");
            String data = sendingData.toString();
            // The message id is the first 40 characters of the serialized message, trimmed. A
            // message shorter than 40 characters throws here.
            String id = data.substring(0,40).trim();
            MessageSender snd = new MessageSender(sendingData,id, address, 30, SendType.REQUEST);
            snd.send();
            Serializable resp = snd.receive();

            structure = (String) detail.findFieldByNameCreate("RECEIVE_STR").getValue();
            if (structure == null) {
                throw new TorravioException("SIA001", "ESTRUCTURA DE SALIDA NO DEFINIDA");
            }
            pp = new PlainParser(structure);
            // A reply that does not fit the expected layout is parsed again with SIAF_SAL_ERROR,
            // and its MENSAJE becomes the error code. If that second parse also fails, its own
            // exception reaches the outer catch.
            try {
                pp.parse(resp);
            }catch(Exception e){
                pp = new PlainParser("SIAF_SAL_ERROR");
                pp.parse(resp);
                String message = (String)pp.getFieldValue("DATA");
                throw new TorravioException((String)pp.getFieldValue("MENSAJE"), (String)pp.getFieldValue("MENSAJE") + message.trim());
            }

            String code = (String) pp.getFieldValue("MENSAJE");
            // Only "0000" counts as success. For example, MENSAJE "0105" with DATA "XYZ   " throws
            // code "0105" with message "0105XYZ". A null MENSAJE throws NullPointerException,
            // which is caught below.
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
