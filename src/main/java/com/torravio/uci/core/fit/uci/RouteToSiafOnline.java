/*
 * Sends a WEB or PC transaction to the SIAF host over a channel, devices and timeout picked from
 * Parameters, then interprets the reply. process maps the detail into the SEND_STR layout, calls
 * sendAndReceive, and parses the reply with RECEIVE_STR or, for reversals, REVERSE_STR.
 * processingData accepts codes 0000 and 0490, marking the reversed movement as answered. Other
 * replies go through anotherTryToProcess, which may retry with a per-transaction layout, forward
 * an overdraft reversal through sendOverDraw, or grant authorization in verifyOverdraw. On success
 * the reply becomes the new detail tagged __SIAF; errors become an error response and a false
 * result.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.uci.Tmovementoutstandingexecution;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.fit.RequestData;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.PlainParser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;
import com.torravio.util.Clonador;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RouteToSiafOnline extends DetailProcess {

	@SuppressWarnings("unchecked")
	public boolean process() {

		// validateChannel returning true means the transaction is not for SIAF, so the chain
		// continues with the detail untouched.
		if (validateChannel(this.detail.getChannel())) {
			return true;
		}

		try {
			DetailParser dp = new DetailParser();
			dp.parse(this.detail);

			// getInputStructure returns the marker "1" for the login reply layout, which needs no
			// send.
			String structure = getInputStructure();
			if (structure.compareTo("1") == 0) {
				return true;
			}

			PlainParser pp = new PlainParser(structure);
			Serializable sendingData = null;

			Mapper map = new Mapper(dp, pp);
			Parser p = map.getDestiny();
			sendingData = p.serialize();

			Serializable resp = sendAndReceive(sendingData);

			UCILogger.getInstance().info("<" + resp);

			// The reply layout depends on the reverse flag; a flag other than 0 or 1 leaves it
			// null and ends in SIA001.
			structure = isReverse();

			if (structure == null) {
				throw new TorravioException("SIA001",
						"ESTRUCTURA DE RECEPCION NO DEFINIDA");
			}
			pp = new PlainParser(structure);

			// A true result means the authorization path already set the response and the AUTORIZA
			// field, so the detail is kept instead of being replaced by the mapped reply.
			boolean response = processingData(pp, resp);
			if (response) {
				return true;
			}
			addSiafField(pp);
			return true;
		} catch (Exception e) {
			UCILogger.getInstance().severe(e.getMessage());
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;
		}

	}

	/**
	 * Returns false when the reply is accepted, either directly or through the per-transaction
	 * layout, and true only when verifyOverdraw grants authorization; every other outcome throws.
	 */
	private boolean processingData(PlainParser pp, Serializable resp)
			throws Exception {
		try {
			pp.parse(resp);
			String code = (String) pp.getFieldValue(MESSAGE);
			if ((code.compareTo("0000") == 0)
					|| (code.compareTo("0490") == 0)) {
				if (this.detail.getReverse().compareTo("1") == 0) {
					setReverse(this.detail.getMessageidreverse());
				}
			} else {
				// processWithError always throws, and that exception is caught below, so any code
				// other than 0000 or 0490 also goes through anotherTryToProcess.
				processWithError(resp);
			}

		} catch (Exception e) {
			// The code read here from the first layout is passed on and, unless the retry reparses
			// it, decides whether an overdraft reversal is sent.
			String code = (String) pp.getFieldValue(MESSAGE);

			if (anotherTryToProcess(code, resp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the reply layout name: RECEIVE_STR for reverse 0, REVERSE_STR for reverse 1, and null
	 * for any other value.
	 */
	private String isReverse() {
		String structure = null;
		if (this.detail.getReverse().compareTo("0") == 0) {
			structure = (String) this.detail.findFieldByNameCreate("RECEIVE_STR")
					.getValue();
		} else if (this.detail.getReverse().compareTo("1") == 0) {
			structure = (String) this.detail.findFieldByNameCreate("REVERSE_STR")
					.getValue();
		}
		return structure;
	}

	/**
	 * A null SEND_STR with RECEIVE_STR set to SIAF_LOGINHB_SAL yields the marker "1"; every other
	 * null case throws SIA001.
	 */
	private String getInputStructure() throws Exception {
		String structure = (String) this.detail.findFieldByNameCreate("SEND_STR")
				.getValue();
		if (structure == null) {
			String receive_str = (String) this.detail.findFieldByNameCreate("RECEIVE_STR")
					.getValue();
			if ((receive_str != null)
					&& (receive_str.compareTo("SIAF_LOGINHB_SAL") == 0)) {
				return "1";
			}
			throw new TorravioException("SIA001","ESTRUCTURA DE ENVIO NO DEFINIDA");
		}
		return structure;
	}

	/**
	 * Maps the parsed reply back into a Detail, publishes it as the prepared response, and
	 * replaces this.detail with a clone carrying the marker field __SIAF=1.
	 */
	private void addSiafField(PlainParser pp) throws Exception {
		DetailParser dp1 = new DetailParser();
		Mapper map = new Mapper(pp, dp1);
		Object obj = map.getDestiny().serialize();
		RequestData.setPreparedRespose((Detail) obj);
		this.detail = Clonador.clonar((Detail) obj);
		Field field = new Field("__SIAF", "1");
		this.detail.addField(field);
	}

	@SuppressWarnings("unchecked")
	private boolean anotherTryToProcess(String code, Serializable resp)
			throws Exception {
		PlainParser pp = null;
		try {
			// The parameter key is subsystem, transaction and version joined without separators,
			// e.g. 04, 1234 and 01 give the key 04123401.structure.
			String name = this.detail.getSubsystem() + this.detail.getTransaction()
					+ this.detail.getVersion();
			String structure = 	Parameters.getInstance().getValue(name + ".structure");
			if (structure != null) {
				pp = new PlainParser(structure);
				pp.parse(resp);
				code = (String) pp.getFieldValue(MESSAGE);
				if ((code.compareTo("0000") == 0)
						|| (code.compareTo("0490") == 0)) {
					if (this.detail.getReverse().compareTo("1") == 0) {
						setReverse(this.detail.getMessageidreverse());
					}
				} else {
					processWithError(resp);
				}
			} else {
				processWithError(resp);
			}
			// Reaching here means the alternative layout accepted the reply; a rejected code or a
			// missing layout throws from processWithError into the catch below.
			return false;
		} catch (Exception e1) {
			pp = new PlainParser("SIAF_SAL_ERROR");
			pp.parse(resp);
			String message = (String) pp.getFieldValue("DATA");
			// Codes 0087 and 0024 send a reversal through sendOverDraw, using the REVERSO value
			// from the error layout, before authorization is checked.
			if ((code.compareTo("0087") == 0) || (code.compareTo("0024") == 0)) {
				String reverse = (String) pp.getFieldValue("REVERSO");
				sendOverDraw(reverse, message);
			}

			String needAut = (String) this.detail.findFieldByNameCreate("_NEEDAUT").getValue();
			String autoLote = (String) this.detail.findFieldByNameCreate("_AUTOLOTE").getValue();
			UCILogger.getInstance().info("needAut "+needAut + " autolote "+autoLote);	
			return verifyOverdraw(needAut, autoLote, message, pp);
		}
	}

	/**
	 * Sends a copy of the detail, carrying SAL_REVERSO, to the transaction named by the sgiros
	 * parameters with a freshly generated message id. A response code 0 sets this.detail's
	 * response to code 0 with the trimmed message; any other code copies the response onto
	 * this.detail and throws.
	 */
	@SuppressWarnings("unchecked")
	private void sendOverDraw(String reverse, String message) throws Exception {
		Field field = new Field("SAL_REVERSO", reverse);
		this.detail.addField(field);
		Detail det = Clonador.clonar(this.detail);

		String subsystem = Parameters.getInstance().getValue("sgiros.csubsistema");
		String transaction = Parameters.getInstance().getValue("sgiros.ctransaccion");
		String version = Parameters.getInstance().getValue("sgiros.versiontransaccion");
		String type = Parameters.getInstance().getValue("sgiros.type");
		det.setSubsystem(subsystem);
		det.setTransaction(transaction);
		det.setVersion(version);
		det.setMessageid(MessageIdGenerator.getInstance().generateId(this.detail.getChannel()));
		det.setType(type);
		
		Parameters param = Parameters.getInstance();
		DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"),param.getStringValue("torravio.device"));
		
		GeneralResponse gr = new GeneralResponse("0");
		det.setResponse(gr);
		det = ds.send(det);
		if (det.getResponse().getCode().compareTo("0") == 0) {
			gr = new GeneralResponse("0", message.trim());
			this.detail.setResponse(gr);
		} else {
			this.detail.setResponse(det.getResponse());
			throw new TorravioException(det.getResponse().getCode(), det.getResponse().getUserMessage());
		}
	}

	/**
	 * Always throws with MENSAJE followed by trimmed DATA; for reversals it first stores that code
	 * and text as the detail's response.
	 */
	private void processWithError(Serializable resp) throws Exception {
		PlainParser pp = new PlainParser("SIAF_SAL_ERROR");
		pp.parse(resp);
		String message = (String) pp.getFieldValue("DATA");

		if (this.detail.getReverse().compareTo("1") == 0) {
			GeneralResponse gr = new GeneralResponse((String) pp.getFieldValue(MESSAGE), message.trim());
			this.detail.setResponse(gr);
		}
		throw new TorravioException((String) pp.getFieldValue(MESSAGE), (String) pp
				.getFieldValue(MESSAGE)+ message.trim());
	}

	/**
	 * Uses the online SIAF route when the siaf.transas parameter contains the CONC field value as
	 * a substring, e.g. siaf.transas "PAG,REC" and CONC "REC" give index 4 and the online route;
	 * otherwise the payment route.
	 */
	private Serializable sendAndReceive(Serializable sendingData)
			throws Exception {
		UCILogger.getInstance().info(">" + sendingData);
		String Servicio = null;
		String ServiceOnline = null;

		Servicio = (String) this.detail.findFieldByNameCreate("CONC").getValue();
		ServiceOnline = Parameters.getInstance().getValue(
				"siaf.transas");
		String siafChannel = null;
		String siafInDevice = null;
		String siafOutDevice = null;
		int timeout = 90;

		siafChannel = Parameters.getInstance().getValue("siaf.channelPayment");
		siafInDevice = Parameters.getInstance().getValue("siaf.inDevicePayment");
		siafOutDevice = Parameters.getInstance().getValue("siaf.outDevicePayment");
		timeout = Parameters.getInstance().getIntValue("siaf.timeoutPayment");

		boolean flag = false;
		if ((ServiceOnline != null) && (ServiceOnline.indexOf(Servicio) > -1)) {
			flag = true;
		}
		if (flag) {
			// The online route replaces channel, devices and timeout; the payment route keeps the
			// channel read above and rereads its devices and timeout.
			siafChannel = Parameters.getInstance().getValue("siaf.channelOnline");
			siafInDevice = Parameters.getInstance().getValue("siaf.inDeviceOnline");
			siafOutDevice =  Parameters.getInstance().getValue("siaf.outDeviceOnline");
			timeout = Parameters.getInstance().getIntValue("siaf.timeoutOnline");
		} else {
			siafInDevice = Parameters.getInstance().getValue("siaf.inDevicePayment");
			siafOutDevice =  Parameters.getInstance().getValue("siaf.outDevicePayment");
			timeout = Parameters.getInstance().getIntValue("siaf.timeoutPayment");
		}

		DeviceAddress address = new DeviceAddress(siafChannel, siafInDevice,siafOutDevice);
		String data = sendingData.toString();
		// The trimmed first 40 characters form the message id; a shorter message throws and ends
		// as an error response in process.
		String id = data.substring(0, 40).trim();
		MessageSender snd = new MessageSender(sendingData, id, address,	timeout, SendType.REQUEST);

		snd.send();
		return snd.receive();
	}

	/**
	 * Returns true when the request should bypass SIAF: no channel, a channel other than WEB or
	 * PC, or PC with type SIG.
	 */
	private boolean validateChannel(String channel) {
		if (channel == null) {
			return true;
		}
		if ((channel.compareTo("WEB") != 0) && (channel.compareTo("PC") != 0)) {
			return true;
		}
		if ((channel.compareTo("PC") == 0)
				&& (this.detail.getType().compareTo("SIG") == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets response code 1 on the outstanding-execution record for the given message id at the
	 * default expiry timestamp, committing at once and reopening a transaction so later work has
	 * one. Failures are logged and rolled back, then a new transaction is opened; they are never
	 * rethrown.
	 */
	private void setReverse(String messageid) throws Exception {
		try {
			// A transaction is opened first if the current one has already ended, so the query and
			// save run inside one.
			if (Helper.isCommitted() || Helper.isRolledBack()) {
				Helper.beginTransaction();
			}
			UtilHB utilHB = new UtilHB(HQL_IDENTIRYREVERSE);
			utilHB.setString("messageid", messageid);
			utilHB.setTimestamp("fhasta",
					ApplicationDates.getDefaultExpiryTimestamp());
			Tmovementoutstandingexecution tmovementoutstandingexecution = (Tmovementoutstandingexecution) utilHB.getObject();
			if (tmovementoutstandingexecution != null) {
				tmovementoutstandingexecution.setCodigorespuesta("1");
				Helper.saveOrUpdate(tmovementoutstandingexecution);
				Helper.commitTransaction();
				Helper.beginTransaction();
			}
		} catch (Exception e) {
			UCILogger.getInstance().severe(e.getMessage());
			Helper.rollbackTransaction();
			Helper.beginTransaction();
		}
	}

	/**
	 * Grants authorization only when _NEEDAUT is 0 and _AUTOLOTE is 1, setting response 999995
	 * with the trimmed message and adding AUTORIZA=1; any other combination, including a missing
	 * field, throws the host error code.
	 */
	private boolean verifyOverdraw(String needAut, String autoLote,
			String message, PlainParser pp) throws Exception {
		if ((needAut == null) || (autoLote == null)) {
			throw new TorravioException((String) pp.getFieldValue(MESSAGE), (String) pp
					.getFieldValue(MESSAGE) + message.trim());
		}
		if ((needAut.compareTo("0") == 0) && (autoLote.compareTo("1") == 0)) {
			GeneralResponse gr = new GeneralResponse("999995", message.trim());
			this.detail.setResponse(gr);
			Field field = new Field("AUTORIZA", "1");
			this.detail.addField(field);
			return true;
		}
		throw new TorravioException((String) pp.getFieldValue(MESSAGE), (String) pp
				.getFieldValue(MESSAGE) + message.trim());
	}
	
	/**
	 * Selects the record by message number and the fhasta key part, which setReverse fills with
	 * the default expiry timestamp.
	 */
	private static final String HQL_IDENTIRYREVERSE = "FROM com.torravio.hb.persistence.uci.Tmovementoutstandingexecution TM WHERE TM.pk.numeromensaje = :messageid AND TM.pk.fhasta = :fhasta";
	private static final String MESSAGE="MENSAJE";
}
