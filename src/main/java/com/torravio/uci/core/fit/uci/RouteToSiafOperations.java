/*
 * Sends WEB or PC operations whose _AUTHORIZE_ field is absent or 003 to the SIA host and
 * processes the reply. process maps the detail into the SEND_STR layout, sends it to a fixed
 * address with timeout 30, and parses the reply with RECEIVE_STR, falling back to SIAF_SAL_ERROR
 * when parsing fails. Only code 0000 counts as success. Every failure becomes an error response
 * and a false result.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.RequestData;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.PlainParser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RouteToSiafOperations extends DetailProcess {

	public boolean process() {
		String channel = this.detail.getChannel();
		if (channel == null) {
			return true;
		}
		if ((channel.compareTo("WEB") != 0) && (channel.compareTo("PC") != 0)) {
			return true;
		}

		String authorize =  (String) this.detail.findFieldByNameCreate("_AUTHORIZE_").getValue();
		// A missing _AUTHORIZE_ is treated as 003, so only explicit values other than 003 skip the
		// host call.
		if (authorize == null) {
			authorize = "003";
		}

		if (authorize.compareTo("003") != 0) {
			return true;
		}
		try {
			DetailParser dp = new DetailParser();
			dp.parse(this.detail);
			String structure = (String) this.detail.findFieldByNameCreate("SEND_STR").getValue();
			if (structure == null) {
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
			// The trimmed first 40 characters of the message form its id; shorter messages throw
			// and end in the outer catch.
			String id = data.substring(0, 40).trim();
			MessageSender snd = new MessageSender(sendingData, id, address, 30,
					SendType.REQUEST);
			
			snd.send();
			Serializable resp = snd.receive();
			UCILogger.getInstance().info("<"+resp);
			System.out.println("SIAF SALIDA: " + resp);
			structure = (String) this.detail.findFieldByNameCreate("RECEIVE_STR").getValue();
			if (structure == null) {
				throw new TorravioException("SIA001","ESTRUCTURA DE ENVIO NO DEFINIDA");
			}
			pp = new PlainParser(structure);
			// A reply that does not fit RECEIVE_STR is reread with SIAF_SAL_ERROR and reported as
			// MENSAJE followed by trimmed DATA.
			try {
				pp.parse(resp);
			} catch (Exception e) {
				pp = new PlainParser("SIAF_SAL_ERROR");
				pp.parse(resp);
				String message = (String) pp.getFieldValue("DATA");
				throw new TorravioException(
						(String) pp.getFieldValue("MENSAJE"),
						(String) pp.getFieldValue("MENSAJE") + message.trim());
			}

			String code = (String) pp.getFieldValue("MENSAJE");
			if (code.compareTo("0000") != 0) {
				String message = (String) pp.getFieldValue("DATA");
				throw new TorravioException(code, code + message.trim());
			}
			String flag = (String) pp.getFieldValue("FINFMT");
			// Without FINFMT the reply is mapped back through the input DetailParser, stored as
			// the prepared response, and a clone of it replaces the cleared detail.
			if (flag == null) {
				Mapper map = new Mapper(pp, dp);
				Object obj = map.getDestiny().serialize();
				RequestData.setPreparedRespose((Detail) obj);
				this.detail.clear();
				this.detail = ((Detail) obj).clone();
				return true;
			}

			if (flag.compareTo("S") == 0) {
				GeneralResponse gr = new GeneralResponse("000001","Crear clave de 6 digitos");
				this.detail.setResponse(gr);
			}
			Mapper map = new Mapper(pp, dp);
			Object obj = map.getDestiny().serialize();
			// authorize is always 003 here because other values returned early, so the detail is
			// replaced by the request held in RequestData and the mapped reply is not stored.
			if (authorize.compareTo("003") == 0) {
				this.detail = RequestData.getRequest();
			} else {
				RequestData.setPreparedRespose((Detail) obj);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;
		}

	}

}
