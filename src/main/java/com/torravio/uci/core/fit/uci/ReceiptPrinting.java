/*
 * Starts a background receipt print for a detail whose response code is "0" and which is not a
 * reversal, unless its AUTORIZA field is "1"; any exception is logged and turned into the detail's
 * response.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.uci.client.UCILogger;

public class ReceiptPrinting extends DetailProcess {

	/** Metodo inicial */
	@Override
	public boolean process() {
		try {
			String autoriza=(String)detail.findFieldByNameCreate("AUTORIZA").getValue();
			// An AUTORIZA value of "1" skips printing but still reports success.
			if (autoriza!=null && autoriza.compareTo("1")==0) return true;
			
			if (detail.getResponse().getCode().compareTo("0")==0 && detail.getReverse().compareTo("1")!=0) {
				new PrintReceiptThread(detail).start();
			}
		} catch (Exception e) {
			UCILogger.getInstance().severe(e.getMessage());
			final ExceptionHandler eh = new ExceptionHandler( e, "es" );
	        // Replaces the detail's response with one built from the exception, so the caller sees
	        // the failure along with the false result.
	        detail.setResponse(eh.manage());
	        return false;
		}
        return true;
	}
}
