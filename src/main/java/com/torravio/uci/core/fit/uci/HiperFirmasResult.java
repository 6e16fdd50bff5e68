/*
 * Looks up the result code stored in the Tloganswersignature log for the message key in the
 * detail's MENSAJE field. It adds that code back to the detail as field RESPUESTA with response
 * "0". Any exception instead stores the Spanish-language response from ExceptionHandler and
 * returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Field;

/**
 * Obtiene el código de resultado de HiperFirmas registrado para un mensaje
 *
 */
public class HiperFirmasResult extends DetailProcess {

    private static final String HQL_LOGHIPERFIRMAS = "SELECT th.codigoresultado FROM com.torravio.hb.persistence.uci.Tloganswersignature th " +
    		"WHERE th.pk = :mensaje";
   
 

    @Override
    public boolean process() {
        try {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_LOGHIPERFIRMAS);
            // The cast requires MENSAJE to hold a String, which is bound to the :mensaje parameter
            // and compared with the entity's pk.
            utilHB.setString("mensaje", (String) detail.findFieldByName("MENSAJE").getValue());
            String result = (String) utilHB.getObject();
            Field answer = new Field("RESPUESTA", result);
            detail.addField(answer);
            detail.setResponse(new GeneralResponse("0"));
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());

            return false;
        }
    }

}
