/*
 * Looks up the free exchange rate by sending a copy of the request detail to a transaction whose
 * subsystem, code, version and type are read from configuration parameters. It adds the returned
 * TIPO_CAMBIO_LIBRE field to the original detail. A missing or empty rate becomes error AUT011.
 * Any failure is written into the detail's response, and process returns false.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.uci.DetailProcess;
import com.torravio.util.Clonador;

/**
 * Consulta el tipo de cambio libre mediante la transaccion parametrizada y lo
 * agrega al detalle. Si no esta definido responde con error.
 */

public class ChangeCurrencyAuthorization extends DetailProcess {

    @Override
    public boolean process() {

        try {

            // The clone is retargeted, so the caller's own detail keeps its transaction codes.
            Detail det = Clonador.clonar(this.detail);

            String csubsistema = Parameters.getInstance().getValue("tfree.csubsistema");
            String ctransaccion = Parameters.getInstance().getValue("tfree.ctransaccion");
            String versiontransaccion = Parameters.getInstance().getValue("tfree.versiontransaccion");
            String tipo = Parameters.getInstance().getValue("tfree.type");

            det.setSubsystem(csubsistema);
            det.setTransaction(ctransaccion);
            det.setVersion(versiontransaccion);
            det.setType(tipo);

            // A fresh id generated from the caller's channel gives the sub-request its own message
            // id.
            det.setMessageid(MessageIdGenerator.getInstance().generateId(this.detail.getChannel()));

            TorravioSender fs = new TorravioSender(det);
            Detail detailOut = fs.send();

            // findFieldByNameCreate is used on the reply, so a rate missing from it shows up as a
            // null value, which the check below catches.
            Field field = new Field("TIPO_CAMBIO_LIBRE", detailOut.findFieldByNameCreate("TIPO_CAMBIO_LIBRE").getValue());

            if (field == null || field.getValue() == null || field.getValue().toString().compareTo("") == 0) {
                throw new TorravioException("AUT011", "TIPO DE CAMBIO LIBRE NO DEFINIDO", new Object[] {});
            }

            // The rate is added to the original detail only after it has passed the check.
            this.detail.addField(field);

            return true;
        } catch (Exception e) {

            e.printStackTrace(System.err);

            ExceptionHandler eh = new ExceptionHandler(e, "es");

            this.detail.setResponse(eh.manage());

            return false;

        }

    }
}
