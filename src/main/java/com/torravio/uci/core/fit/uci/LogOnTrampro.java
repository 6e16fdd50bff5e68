/*
 * Sends a log-on request built from the current detail. The detail is parsed, mapped onto the ISO
 * layout "1", given a sequence number and serialized. Only terminal type "F" is sent to the TPR
 * device, and its reply can carry an error description. When there is no description, the detail
 * is passed on through TorravioSender.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.ISOParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

public class LogOnTrampro extends DetailProcess
{

    @Override
    public boolean process()
    {
        try
        {
            Detail pDetail = detail;

            DetailParser dp = new DetailParser();
            dp.parse(pDetail);

            ISOParser pp = new ISOParser("1");

            Mapper map = new Mapper(dp, pp);
            Parser p = map.getDestiny();

            // The sequence comes from the "strampro" counter and also becomes the message id
            // below, so it is set before the message is serialized.
            p.setFieldValue("secuencia", Helper.nextValue("strampro"));

            Serializable dataTram = p.serialize();

            UCILogger.getInstance().info(">" + dataTram);
            DeviceAddress address = new DeviceAddress("TPR", "TPR");
            String id = "" + p.getFieldValue("secuencia");
            // Left-pads the id with zeros to ten characters, so 42 becomes "0000000042"; an id
            // that is already ten or more characters is left as it is.
            while (id.length() < 10)
            {
                id = "0" + id;
            }
            String usrmsg = "";

            String code = (String) p.getFieldValue("Tparea-TRMNL-TYPE");
            // Only type "F" waits for a device reply; for any other type, or none, usrmsg stays
            // empty and the detail goes straight on.
            if ((code != null) && (code.compareTo("F") == 0))
            {
                MessageSender snd = new MessageSender(dataTram,
                    id,
                    address,
                    30,
                    SendType.REQUEST);
                snd.send();

                Serializable resp = snd.receive();

                UCILogger.getInstance().info("<" + resp);

                // The reply is read with the "salidaTramproError" layout to pick out its error
                // code and description.
                pp = new ISOParser("salidaTramproError");
                pp.parse(resp);

                code = (String) pp.getFieldValue("w-error-code");
                usrmsg = (String) pp.getFieldValue("W-ERROR-DESC");
            }
            // A description that is blank after trimming means no error, so the detail goes on to
            // TorravioSender, whose result replaces the detail field.
            if (usrmsg.trim().length() == 0)
            {
                UCILogger.getInstance().info(pDetail.toXml());

                TorravioSender fs = new TorravioSender(pDetail);
                detail = fs.send();
            }

            // The response is set on the object held in pDetail, which is the detail as it was
            // before any replacement above.
            pDetail.setResponse(new GeneralResponse(usrmsg));
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            // Any failure is turned into a response using "es", and process returns false.
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }

}
