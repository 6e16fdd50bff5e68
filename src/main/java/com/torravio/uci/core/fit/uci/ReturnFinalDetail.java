/*
 * Merges every field whose name starts with SAL_ into the original request detail, copies the
 * response across and makes that request the current detail, unless AUTORIZA is "1".
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.uci.core.fit.RequestData;

public class ReturnFinalDetail extends DetailProcess {

	public boolean process() {
		try {
			String autoriza = (String) detail.findFieldByNameCreate("AUTORIZA")
					.getValue();
			// An AUTORIZA of "1" returns true with detail left unchanged.
			if (autoriza != null && autoriza.compareTo("1") == 0) {
				return true;
			}
			Detail originDetail = RequestData.getRequest();

			for (Field field : detail.getFields()) {
				if (field.getName().startsWith("SAL_")) {
					String name = field.getName();
					Field fieldAux = originDetail.findFieldByName(name);
					// Existing fields take the new value; missing ones get the current field
					// object added.
					if (fieldAux != null)
						originDetail.findFieldByName(name).setValue(
								field.getValue());
					else
						originDetail.addField(detail.findFieldByName(name));
				}
			}
			originDetail.setResponse(detail.getResponse());
			detail = originDetail;
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			// Failures set an error response on the current detail and return false.
			detail.setResponse(eh.manage());
			return false;
		}

	}
	
}
