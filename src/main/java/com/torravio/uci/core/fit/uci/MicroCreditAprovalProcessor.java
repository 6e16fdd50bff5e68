/*
 * Runs one microcredit approval message on its own thread and sends the detail unchanged. It opens
 * a session and a transaction, sends through a DetailSender built from the configured channel and
 * device, commits or rolls back by the response code, then reports to the owning
 * MicroCreditAproval.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;

public class MicroCreditAprovalProcessor extends Thread {

	private Detail detail;

	private MicroCreditAproval processor;

	public MicroCreditAprovalProcessor(Detail pdetail,
			MicroCreditAproval pProcessor) {
		super();

		this.detail = pdetail;

		this.processor = pProcessor;
	}

	public void run() {
		boolean error = false;

		try {
			Helper.setSession(HbSession.getInstance().getSession());

			Helper.beginTransaction();

			UCILogger.getInstance().info(
					"Inicia el proceso del mensaje "
							+ this.detail.getMessageid());

			Detail det = null;

			try {

				DetailSender ds = new DetailSender(Parameters.getInstance()
						.getValue("torravio.channel"), Parameters.getInstance()
						.getValue("torravio.device"));

				det = ds.send(this.detail);

				// Any response code other than exactly "0" rolls back and flags the message as
				// failed.
				if (det.getResponse().getCode().compareTo("0") != 0) {
					Helper.rollbackTransaction();

					error = true;
				} else {
					Helper.commitTransaction();
				}

				// A stack trace in the response is logged as a warning, whether or not the code
				// was "0".
				if (det.getResponse().getStackTrace() != null) {
					UCILogger.getInstance().warning(
							det.getResponse().getStackTrace());
				}
			} catch (Exception err) {
				UCILogger.getInstance().throwing(err);

				error = true;
			}
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
		} finally {
			try {
				// Called on every path with the error flag, so the owner learns the outcome before
				// the session is closed.
				this.processor.finishMicroCreditAprovalProcesor(error,
						this.detail.getMessageid());
			} catch (Exception e) {
				UCILogger.getInstance().throwing(e);
			}

			Helper.closeSession();
		}
	}

}
