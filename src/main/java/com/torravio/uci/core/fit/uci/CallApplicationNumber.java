/*
 * Fetches a new application number for the current request by sending a retargeted copy of the
 * detail as a separate transaction and copying the returned CSOLICITUD field back into the
 * original detail. On success it also sets GENERANUMEROSOLICITUD to the zero constant as text and
 * returns true. Any exception becomes the detail's response, and the method returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.util.Clonador;

/**
 * Obtiene el numero de solicitud
 */
public class CallApplicationNumber extends DetailProcess
{

	@Override
	public boolean process()
	{
		try
		{

			// The clone is what gets retargeted and sent, so the caller's detail keeps its own
			// subsystem, transaction and message id.
			Detail det = Clonador.clonar(super.detail);

			String csubsistema = Parameters.getInstance().getValue("applicationNumber.csubsistema");
			String ctransaccion = Parameters.getInstance().getValue("applicationNumber.ctransaccion");
			//Se llama a la transaccion que obtiene el numero de operación
			det.setSubsystem(csubsistema);
			det.setTransaction(ctransaccion);
			// The clone needs its own message id, generated from the original detail's channel.
			det.setMessageid(MessageIdGenerator.getInstance().generateId(super.detail.getChannel()));

			TorravioSender fs = new TorravioSender(det);
			Detail detailOut = fs.send();

			Field field = new Field("CSOLICITUD", detailOut.findFieldByName("CSOLICITUD").getValue());

			// An empty CSOLICITUD value counts as a failure and is reported as SOL030 through the
			// catch block.
			if ((field == null) || ((field.getValue().toString()).compareTo("") == 0))
				throw new TorravioException("SOL030", "NUMERO DE SOLICITUD NO CREADA", new Object[] {});

			super.detail.addField(field);

			super.detail.findFieldByNameCreate("GENERANUMEROSOLICITUD").setValue(Constant.BD_ZERO_INTEGER.toString());

			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			super.detail.setResponse(eh.manage());
			return false;
		}

	}
}
