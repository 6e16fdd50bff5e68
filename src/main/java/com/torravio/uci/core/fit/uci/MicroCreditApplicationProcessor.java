/*
 * Runs one microcredit application message on its own thread. It opens a session and a
 * transaction, stamps the SECUENCIA fields with the given index, and sends the detail through a
 * DetailSender built from the configured channel and device. It commits or rolls back according to
 * the response code, then reports the outcome to the owning MicrocreditApplication.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;

public class MicroCreditApplicationProcessor extends Thread {

	private Detail detail;

	private MicrocreditApplication processor;

	/**
	 * Sequence number written into every SECUENCIA field whose value is not null, before sending.
	 */
	private Integer index;

	public MicroCreditApplicationProcessor(Detail pdetail,
			MicrocreditApplication pProcessor, Integer indice) {
		super();

		this.detail = pdetail;

		this.processor = pProcessor;

		this.index = indice;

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
				// Runs before send so that the detail already carries the index when it goes out.
				this.findInRecord("SECUENCIA");

				DetailSender ds = new DetailSender(Parameters.getInstance()
						.getValue("torravio.channel"), Parameters.getInstance()
						.getValue("torravio.device"));

				det = ds.send(this.detail);

				// Only a code exactly equal to "0" commits; any other code rolls back and marks
				// the message as failed.
				if (det.getResponse().getCode().compareTo("0") != 0) {
					Helper.rollbackTransaction();

					error = true;
				} else {
					Helper.commitTransaction();
				}

				if (det.getResponse().getStackTrace() != null) {
					UCILogger.getInstance().warning(
							det.getResponse().getStackTrace());
				}
			} catch (Exception err) {
				// Failures while stamping or sending, including a null response, mark the message
				// as failed.
				UCILogger.getInstance().throwing(err);

				error = true;
			}
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
		} finally {
			// The owner is notified on every path, and a failure in that callback is only logged,
			// so the session is still closed.
			try {
				this.processor.finishMicroCreditApplicationProcesor(error,
						this.detail.getMessageid());
			} catch (Exception e) {
				UCILogger.getInstance().throwing(e);
			}

			Helper.closeSession();
		}
	}

	/**
	 * Walks every record of every table and overwrites each field with this name whose value is
	 * not null; fields holding null are left untouched.
	 */
	private void findInRecord(String fieldname) throws Exception {

		for (Table t : this.detail.getTables()) {
			for (Record r : t.getRecords()) {
				Field f = r.findFieldByName(fieldname);

				if ((f != null) && (f.getValue() != null)) {

					f.setValue(this.index);
				}
			}
		}
	}

}
