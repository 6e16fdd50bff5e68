/*
 * Replays a transaction whose request was stored as XML in an authorization record. First the
 * record is looked up from the detail's fields. Its message is then parsed into a new Detail,
 * which gets a fresh message id and flag fields, and is sent through DetailSender. The outcome is
 * written back to the record. getTransaction must run before the XML is parsed, because it fills
 * the shared contenidodetail field. Any exception becomes an ExceptionHandler response, and
 * process returns false.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.register.TtransactionauthorizationKey;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.io.InputStream;
import java.sql.Clob;

import org.hibernate.ScrollableResults;

public class RouteToAutomaticExecuteTransaction extends DetailProcess {
	/**
	 * Written by getTransaction and read by process; holds the stored message of the last row the
	 * query returned.
	 */
	private String contenidodetail=null;

	// Para la autorizacion;
	private static final String HQL_AUTORIZACION_USER = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla and ta.cusuario_movimiento=:usertransaccion and ta.cestatusautorizacion=:estatusaut and ta.pk.fhasta=:fhasta";

	/**
	 * Binds all eight filters and scrolls the matches. If several rows match, the last one wins,
	 * both for the returned entity and for contenidodetail. It returns null when nothing matches.
	 */
	public Ttransactionauthorization getTransaction(String csubsistema, String ctransaccion, String versiontransaccion,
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
		try {
			rst = util.getScroll();
			while (rst.next()) {
				frm = (Ttransactionauthorization) rst.get(0);
				Clob cfrm = frm.getMensaje();
				// Try-with-resources closes each CLOB stream, even if reading it fails.
				try (InputStream iFrm = cfrm.getAsciiStream()) {
					contenidodetail = FileHelper.readStream(iFrm);
				}
			}
		} finally {
			// The finally block closes the scroll even when reading a CLOB throws.
			if (rst != null)
				rst.close();
		}
		return frm;
	}

	/**
	 * The record is reloaded by its key rather than taken from the query result. Its process
	 * message id, result code "0" and user are saved. The commit is followed by a new transaction
	 * so that later work has one open. The detail gets code "0" with the sent response's user
	 * message.
	 */
	private void manageOKResponse(TtransactionauthorizationKey transactionauthorizationKey, Detail resp)
			throws Exception {

		String code = "0";
		String message = resp.getResponse().getUserMessage();
		Ttransactionauthorization transactionauthorization = (Ttransactionauthorization) Helper.getBean(Ttransactionauthorization.class, transactionauthorizationKey);
		transactionauthorization.setNumeromensaje_proceso(resp.getMessageid());
		transactionauthorization.setCresultado(code);
		transactionauthorization.setCusuario_movimiento(detail.getUser());
		Helper.saveOrUpdate(transactionauthorization);
		Helper.commitTransaction();
		Helper.beginTransaction();
		GeneralResponse generalResponse = new GeneralResponse(code);
		generalResponse.setUserMessage(message);
		detail.setResponse(generalResponse);
	}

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
			// Usuario de la ejecución.
			String userejecucion = detail.getUser();
			Ttransactionauthorization transactionauthorization = getTransaction(csubsistema, ctransaccion,
					versiontransaccion, nummensaje, usertransaccion, estatusaut, numregla);
			// The key uses the same message number, rule and expiry timestamp as the query, so
			// getBean loads that same record.
			TtransactionauthorizationKey transactionauthorizationKey = new TtransactionauthorizationKey(nummensaje,
					numregla, ApplicationDates.getDefaultExpiryTimestamp());
			// Ejecucion de la transacción guardada.
			XMLParser xml = new XMLParser(contenidodetail);
			Detail detailtrx = new Detail(xml);
			String messagenumber = MessageIdGenerator.getInstance().generateId(detailtrx.getChannel());
			detailtrx.setMessageid(messagenumber);
			detailtrx.findFieldByNameCreate("_NEEDAUT").setValue("0");
			// Seteamos un campo para identificar el origen del envio.
			detailtrx.findFieldByNameCreate("_AUTOLOTE").setValue("1");
			Parameters param = Parameters.getInstance();
			DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"),
					param.getStringValue("torravio.device"));

			// Número de mensaje de la autorización original.
			Field field = new Field("NUMMSJ", nummensaje);
			detailtrx.addField(field);
			
			Detail resp = ds.send(detailtrx);

			String code = null;
			String message = null;
			// On success, code stays null, so the block below does not overwrite the response that
			// manageOKResponse set.
			if (resp.getResponse().getCode().compareTo("0") == 0) {
				// manejar el update
				this.manageOKResponse(transactionauthorizationKey, resp);
			} else {
				// Transacción no exitosa.
				code = transactionauthorization.getCresultado();
				if (code == null) {
					code = resp.getResponse().getCode();
					// Codes longer than five characters keep their first six. For example,
					// "ABC1234" becomes "ABC123", and a six-character code is unchanged.
					if (code.length() > 5) {
						code = code.substring(0, 6);
					}
					transactionauthorization = (Ttransactionauthorization) Helper.getBean(
							Ttransactionauthorization.class, transactionauthorizationKey);
					transactionauthorization.setCresultado(code);
					message = resp.getResponse().getTechnicalMessage();
					// Only the first "<*>" marker is removed. For example, "Limit<*> exceeded"
					// becomes "Limit exceeded".
					if (message.contains("<*>")) {
						int posicioninit = message.indexOf("<*>");
						String text1 = message.substring(0, posicioninit);
						String text2 = message.substring(posicioninit + 3, message.length());
						message = text1 + text2;
					}
					// Messages longer than 249 characters are cut to 250. A 300-character message
					// keeps 250, while a 249-character one is kept whole.
					if (message.length() > 249) {
						message = message.substring(0, 250);
					}
					// The record takes the executing user, not the user who originally submitted
					// the transaction.
					transactionauthorization.setCusuario_movimiento(userejecucion);
					Helper.saveOrUpdate(transactionauthorization);
					Helper.commitTransaction();
					Helper.beginTransaction();
				}
			}

			// Code is set only on the failure path, so this response is the failure outcome.
			if (code != null) {
				GeneralResponse generalResponse = new GeneralResponse(code);
				generalResponse.setUserMessage(message);
				detail.setResponse(generalResponse);
			}

		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			return false;
		}
		return true;
	}

}
