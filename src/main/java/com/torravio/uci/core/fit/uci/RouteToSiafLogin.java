/*
 * Forwards a login request from the WEB or PC channel to the SIA host and folds the reply back
 * into the detail. process maps the detail through a DetailParser into the plain layout named by
 * SEND_STR, sends it as a request and blocks on the reply, then parses the reply with the
 * RECEIVE_STR layout. A reply with code 0000 either replaces the detail with a mapped copy or adds
 * a TARJETA field. Any failure becomes an error response, and process then returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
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
public class RouteToSiafLogin extends DetailProcess {
	@SuppressWarnings("unchecked")
	public boolean process() {
		// Returning true lets the chain go on without contacting SIA; only WEB, and PC with a type
		// other than SIG, reach the host.
		String channel = this.detail.getChannel();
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
		try {
			DetailParser dp = new DetailParser();
			dp.parse(this.detail);
			String structure = (String) this.detail.findFieldByNameCreate("SEND_STR").getValue();
			if (structure == null) {
				String receive_str = (String) this.detail.findFieldByNameCreate("RECEIVE_STR").getValue();
				// A missing send layout is accepted only when the receive layout is
				// SIAF_LOGINHB_SAL, where there is nothing to send; every other case is an SIA001
				// error.
				if ((receive_str != null) && (receive_str.compareTo("SIAF_LOGINHB_SAL") == 0)) {
					return true;
				}
				throw new TorravioException("SIA001","ESTRUCTURA DE ENVIO NO DEFINIDA");
			}
			PlainParser pp = new PlainParser(structure);
			Serializable sendingData = null;
			try {
				Mapper map = new Mapper(dp, pp);
				Parser p = map.getDestiny();
				sendingData = p.serialize();
			} catch (Exception e) {
				e.printStackTrace();
				throw new TorravioException("SIA002","NO SE HA PODIDO MAPEAR EL MENSAJE DE ENTRADA");
			}

			UCILogger.getInstance().info(">"+sendingData);

			DeviceAddress address = new DeviceAddress("SIA", "SIAIN", "SIAOUT");
			String data = sendingData.toString();
			// The trimmed first 40 characters of the serialized message form the message id; a
			// message shorter than 40 characters throws here and ends in the outer catch.
			String id = data.substring(0, 40).trim();
			MessageSender snd = new MessageSender(sendingData, id, address, 30,
					SendType.REQUEST);

			snd.send();
			Serializable resp = snd.receive();
			
			UCILogger.getInstance().info("<"+resp);
			
			structure = (String) this.detail.findFieldByNameCreate("RECEIVE_STR").getValue();
			if (structure == null) {
				throw new TorravioException("SIA001","ESTRUCTURA DE ENVIO NO DEFINIDA");
			}
			pp = new PlainParser(structure);
			// The exception thrown for a non-zero code inside this try is also caught below, so
			// such replies are reported from the SIAF_SAL_ERROR layout as MENSAJE followed by
			// trimmed DATA, e.g. code 0012 and DATA " SIN SALDO " give the message 0012SIN SALDO.
			try {
				pp.parse(resp);
				String code = (String) pp.getFieldValue("MENSAJE");
				if (code.compareTo("0000") != 0) {
					pp = new PlainParser("SIAF_SAL_ERROR");
					pp.parse(resp);
					String message = (String) pp.getFieldValue("DATA");
					throw new TorravioException(
							(String) pp.getFieldValue("MENSAJE"),(String) pp.getFieldValue("MENSAJE")+ message.trim());
				}
			} catch (Exception e) {
				pp = new PlainParser("SIAF_SAL_ERROR");
				pp.parse(resp);
				String message = (String) pp.getFieldValue("DATA");
				throw new TorravioException(
						(String) pp.getFieldValue("MENSAJE"),(String) pp.getFieldValue("MENSAJE")+ message.trim());
			}

			String code = (String) pp.getFieldValue("MENSAJE");
			if (code.compareTo("0000") != 0) {
				String message = (String) pp.getFieldValue("DATA");
				throw new TorravioException(code, code + message.trim());
			}
			// Without FINFMT the reply is mapped into a new Detail, stored as the prepared
			// response and cloned into this.detail, which replaces the incoming one.
			String flag = (String) pp.getFieldValue("FINFMT");
			if (flag == null) {
				DetailParser dp1 = new DetailParser();
				Mapper map = new Mapper(pp, dp1);
				Object obj = map.getDestiny().serialize();
				RequestData.setPreparedRespose((Detail) obj);
				this.detail = Clonador.clonar((Detail) obj);
				return true;
			}

			// FINFMT S also sets response 000001 asking for a 6-digit key; the card number from
			// ONTARJ is trimmed and added in either case.
			if (flag.compareTo("S") == 0) {

				Field card = new Field("TARJETA", ((String) pp.getFieldValue("ONTARJ")).trim());
				this.detail.addField(card);

				GeneralResponse gr = new GeneralResponse("000001","Crear clave de 6 digitos");
				this.detail.setResponse(gr);
			}
			Field card = new Field("TARJETA", ((String) pp.getFieldValue("ONTARJ")).trim());
			this.detail.addField(card);

			return true;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;
		}
	}
}
