/*
 * Adds the transaction's group, its TRN_SIAF value and the message id to the detail. It then hands
 * the detail to ControlHiperfirmasThread, starts it and answers "0" once it is started. Subsystem,
 * transaction, version and item come from the detail's fields. Channel and message type for the
 * item-structure key come from the detail's own getters. Failures while reading fields or during
 * lookups become the response and return false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.hb.persistence.uci.Ttransactionitemstructure;
import com.torravio.hb.persistence.uci.TtransactionitemstructureKey;
import com.torravio.uci.core.fit.ControlHiperfirmasThread;

/**
 * Completa el detalle con los datos de la transacción y lanza el control de HiperFirmas
 *
 */
public class LaunchHiperFirmas extends DetailProcess {

    @Override
    public boolean process() {
        try {
            String subsystem = (String) detail.findFieldByName("SUBSISTEMA").getValue();
            String transaction = (String) detail.findFieldByName("TRANSACCION").getValue();
            String version = (String) detail.findFieldByName("VERSION").getValue();
            // CODIGO is converted to Integer because the structure key takes the item as an
            // Integer.
            Integer item = (Integer) BeanManager.convertObject(detail.findFieldByName("CODIGO").getValue(),
                    Integer.class);
            TransactionidKey transactionidKey = new TransactionidKey(subsystem, transaction, version);

			// Both lookups use Session.get with a composite key. An unknown key gives null, the
			// following getter throws, and the catch handles it.
			Transactionid transactionid = Helper.getSession().get(Transactionid.class,
					transactionidKey);

            Field grouping = new Field("AGRUPAMIENTO", transactionid.getCgrupotransaccion());
            detail.addField(grouping);

            TtransactionitemstructureKey transactionitemstructureKey = new TtransactionitemstructureKey(
                    detail.getChannel(), subsystem, transaction, version, item, detail.getType());

			Ttransactionitemstructure transactionitemstructure = Helper.getSession().get(
					Ttransactionitemstructure.class, transactionitemstructureKey);

            Field siafTransaction = new Field("TRN_SIAF", transactionitemstructure.getTransaccionreferencial());
            detail.addField(siafTransaction);

            Field message = new Field("MENSAJE", detail.getMessageid());
            detail.addField(message);

            // The fields are added before the controller is built, so they are already in the
            // detail it receives.
            ControlHiperfirmasThread hiperfirmas = new ControlHiperfirmasThread(detail);
            hiperfirmas.start();

            detail.setResponse(new GeneralResponse("0"));

            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());

            return false;
        }
    }

}
