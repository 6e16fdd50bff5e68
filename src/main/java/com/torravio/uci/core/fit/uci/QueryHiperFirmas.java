package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

/**
 * Consulta al servidor de firmas (HiperFirmas) la verificacion de la cuenta, el monto y la
 * transaccion del detalle; su veredicto vuelve en HIPERRESP y HIPERMENSAJE. Un error (sin respuesta,
 * respuesta de error) se devuelve en esos mismos campos.
 */
public class QueryHiperFirmas {

    public Detail process(Detail pDetail) {
        Parameters param = Parameters.getInstance();
        try {
            MessageSender snd = new MessageSender(pDetail, pDetail.getMessageid(),
                    new DeviceAddress(param.getValue("hiperfirmas.channel"), param.getValue("hiperfirmas.device")),
                    param.getIntValue("hiperfirmas.timeout"), SendType.REQUEST);
            snd.send();
            Serializable answer = snd.receive();
            if (answer instanceof Exception) {
                throw (Exception) answer;
            }
            return (Detail) answer;
        } catch (Exception e) {
            GeneralResponse error = new ExceptionHandler(e, "es").manage();
            pDetail.findFieldByNameCreate("HIPERRESP").setValue(error.getCode());
            pDetail.findFieldByNameCreate("HIPERMENSAJE").setValue(error.getUserMessage());
            return pDetail;
        }
    }
}
