/*
 * Rebuilds a stored transaction like the automatic route does, but runs it in a
 * ThreadAuthorization thread. The caller gets code "0" with "TRANSACCION EN PROCESO" at once. So
 * the final outcome is not known when process returns. getData takes the stored message text
 * directly from the matched authorization record.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.io.InputStream;
import java.sql.Clob;

import org.hibernate.ScrollableResults;

public class RouteToExecuteAuthorizedTransaccion extends DetailProcess{	
	
		@Override
		public boolean process() {
			try {
				String csubsistema = (String) detail.findFieldByName("CSUBSISTEMA").getValue();
				String ctransaccion = (String) detail.findFieldByName("CTRANSACCION").getValue();
				String versiontransaccion = (String) detail.findFieldByName("VERSIONTRANSACCION").getValue();
				String usertransaccion = (String) detail.findFieldByName("USERTRANSACTION").getValue();
				String nummensaje = (String) detail.findFieldByName("NUMMSJ").getValue();
				String estatusaut = (String) detail.findFieldByName("ESTATUS").getValue();
				
				Integer numregla = (Integer) BeanManager.convertObject(detail.findFieldByName("NUMRULE").getValue(),
						Integer.class);
				
				String userejecucion = detail.getUser();
				// When no record matches, getData returns an empty string, and that string is what
				// XMLParser receives.
				String contenidodetail = getData(csubsistema, ctransaccion, versiontransaccion,
						nummensaje, usertransaccion, estatusaut, numregla);
				
				XMLParser xml = new XMLParser(contenidodetail);
				Detail detailtrx = new Detail(xml);
				String messagenumber = MessageIdGenerator.getInstance().generateId(detailtrx.getChannel());
				detailtrx.setMessageid(messagenumber);
				
				// The thread receives the rebuilt detail together with the lookup fields and the
				// executing user.
				ThreadAuthorization ta = new ThreadAuthorization(detailtrx, nummensaje, estatusaut
						, csubsistema, ctransaccion, versiontransaccion, userejecucion, numregla);
				
				// start runs the thread in parallel, so the response below is set before the
				// replay finishes.
				ta.start();
				
				GeneralResponse generalResponse = new GeneralResponse("0");
				generalResponse.setUserMessage("TRANSACCION EN PROCESO");
				detail.setResponse(generalResponse);
				
				return true;
				
			} catch (Exception e) {
				// After the error response is set, control falls through to return false.
				e.printStackTrace();
				detail.setResponse(new ExceptionHandler(e, "es").manage());
			}
			
			return false;
		}
		
		
		/**
		 * Uses the same eight filters as the query in the automatic route. If several rows match,
		 * the text of the last one is returned, and "" is returned when none match.
		 */
		public String getData(String csubsistema, String ctransaccion, String versiontransaccion,
				String nummensaje, String usertransaccion, String estatusaut, Integer numregla) throws Exception {
			
			UtilHB util = new UtilHB(HQL_AUTORIZACION_USER);
			util.setString("csubsistema", csubsistema);
			util.setString("ctransaccion", ctransaccion);
			util.setString("versiontransaccion", versiontransaccion);
			util.setString("nummensaje", nummensaje);
			util.setString("usertransaccion", usertransaccion);
			util.setString("estatusaut", estatusaut);
			util.setInteger("numregla", numregla);
			util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	
			ScrollableResults rst = null;
			Ttransactionauthorization frm = null;
			String data = "";
			try {
				rst = util.getScroll();
				while (rst.next()) {
					frm = (Ttransactionauthorization) rst.get(0);
					Clob cfrm = frm.getMensaje();
					try (InputStream iFrm = cfrm.getAsciiStream()) {
						data = FileHelper.readStream(iFrm);
					}
				}
			} finally {
				if (rst != null)
					rst.close();
			}
			return data;
		}
		
		/**
		 * Static fields are set when the class loads, so this one is ready before getData runs,
		 * even though it is declared below it.
		 */
		private static String HQL_AUTORIZACION_USER = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla and ta.cusuario_movimiento=:usertransaccion and ta.cestatusautorizacion=:estatusaut and ta.pk.fhasta=:fhasta";

}
