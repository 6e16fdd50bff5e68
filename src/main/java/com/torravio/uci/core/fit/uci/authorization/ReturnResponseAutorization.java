/*
 * Reads the stored result of the authorization record whose message number comes from the detail's
 * MENSAJE field, limited to rows at the default expiry timestamp. The value is attached to the
 * detail as the RESULTADO field. A success response with code "0" is then set on the detail. On
 * any exception the response comes from ExceptionHandler and process returns false.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Field;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class ReturnResponseAutorization extends DetailProcess {
	
	private static final String HQL_AUTORIZATIONS="SELECT ta.resultado " +
			"FROM com.torravio.hb.persistence.register.Ttransactionauthorization ta " +
			"WHERE ta.pk.fhasta = :fhasta " +
			"AND ta.pk.numeromensaje = :message";

	@Override
	public boolean process() {
		String result= null;
		try {
            UtilHB utilHB = new UtilHB(HQL_AUTORIZATIONS);

            utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
            utilHB.setString("message",(String) detail.findFieldByName("MENSAJE").getValue());
            
            // Success is reported even when the value read is null, because null is still added as
            // RESULTADO.
            result= (String) utilHB.getObject();
            Field response = new Field("RESULTADO", result);
            detail.addField(response);
    		GeneralResponse gr= new GeneralResponse("0");
    		gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMEMTE");
    		detail.setResponse(gr);
            
		} catch (Exception e) {
			e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            // The failure response replaces any earlier one, and returning false reports the
            // failed step.
            detail.setResponse(eh.manage());
            return false;
		}
 
		return true;
	}

}
