/*
 * Looks up a stored routed transaction by channel and message number, rebuilds its detail from the
 * stored XML, gives it a fresh message id and runs OverdrawAuthorization on it. The
 * authorization's response, when present, is copied onto the current detail, which is otherwise
 * left as it was. getData runs the HQL query below and reads the destination frame CLOB as text.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.FileHelper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Troutedtransactions;

import java.io.InputStream;
import java.sql.Clob;

import org.hibernate.ScrollableResults;

/**
 * Takes the stored Detail of a routed transaction, rebuilds it and executes
 * the overdraw authorization
 * 
 */
public class RouteToExecuteOverdrawAuthorization extends DetailProcess {

	@Override
	public boolean process() {
		try {
			String ccanal = detail.getChannel();
			String numeromensajeDummy = (String) detail.findFieldByName("NUMEROMENSAJE").getValue();
			System.out.println("numeromensaje: " + numeromensajeDummy);
			// A message number starting with PC has its first three characters dropped, e.g. "PC
			// 4711" becomes "4711"; others are used whole. Values shorter than two characters
			// throw here and end in a handled error.
			String numeromensaje = numeromensajeDummy.substring(0, 2);
			if (numeromensaje.compareTo("PC") == 0) {
				numeromensaje = numeromensajeDummy.substring(3);
			} else {
				numeromensaje = numeromensajeDummy;
			}
			numeromensaje = numeromensaje.trim();
			System.out.println("numeromensaje sin Canal: " + numeromensaje);
			String contenidodetail = getData(ccanal, numeromensaje);
			XMLParser xml = new XMLParser(contenidodetail);
			Detail detailtrx = new Detail(xml);
			String messagenumber = MessageIdGenerator.getInstance().generateId(detailtrx.getChannel());
			detailtrx.setMessageid(messagenumber);
			// NUMMSJ carries the bare stored message number, while the message id is newly
			// generated for the rebuilt detail's channel.
			detailtrx.findFieldByNameCreate("NUMMSJ").setValue(numeromensaje);
			System.out.println("Detail con nuevo numeromensaje: " + detailtrx.toXml());
			OverdrawAuthorization ta = new OverdrawAuthorization(detailtrx);
			detailtrx = ta.execute();
			System.out.println("Detail de regreso Trx Autorizada: " + detailtrx.toXml());
			
			if (detailtrx.getResponse() != null)
				detail.setResponse(detailtrx.getResponse());
			System.out.println("Detail de Autorizacion: " + detail.toXml());

		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			return false;
		}
		return true;

	}

	public String getData(String ccanal, String numeromensaje) throws Exception {
		UtilHB util = new UtilHB(HQL_MESSAGE_LOG_USER);
		util.setString("ccanal", ccanal);
		util.setString("numeromensaje", numeromensaje);
		ScrollableResults rst = null;
		Troutedtransactions routedTransacction = null;
		String data = "";
		try {
			rst = util.getScroll();
			// If several rows match, the last one read wins; with none, data stays empty.
			while (rst.next()) {
				routedTransacction = (Troutedtransactions) rst.get(0);
				Clob cfrm = routedTransacction.getTrama_destino();
				InputStream iFrm = cfrm.getAsciiStream();
				data = FileHelper.readStream(iFrm);
				iFrm.close();
			}
		} finally {
			// The scroll is closed even when the query or reading throws.
			if (rst != null) {
				rst.close();
			}
		}
		return data;
	}

	
	/**
	 * Matches only rows whose destination result is 0087 or 0024 for the given channel and
	 * transaction id.
	 */
	private static String HQL_MESSAGE_LOG_USER = " select rt " + " from com.torravio.hb.persistence.uci.Troutedtransactions rt " + " where rt.pk.ccanal = :ccanal "
			+ " and rt.cresultado_destino in ('0087','0024') " + " and rt.pk.idtransaccion = :numeromensaje ";

}
