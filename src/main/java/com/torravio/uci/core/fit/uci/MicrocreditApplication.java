/*
 * Turns each row of TSOLICITUDPERSONAS into its own application request and runs it on a
 * MicroCreditApplicationProcessor thread. Each clone keeps only that row and copies its MONTO into
 * MONTOPRESTAMO of the first TSOLICITUDCOLOCACIONES record. It copies CPERSONA into
 * CPERSONA_CLIENTE of the first TSOLICITUD record, and gets a new message id and the configured
 * application transaction. The synchronized methods share the thread count, the error count and
 * the monitor flag that throttle the threads. Workers report back through
 * finishMicroCreditApplicationProcesor, and process waits for all of them before reporting.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.util.Clonador;

import java.math.BigDecimal;

public class MicrocreditApplication extends DetailProcess {

	/**
	 * Starts wait only while count is above this, so with 2 at most three threads run together.
	 */
	private int maxRecords = 2;

	/**
	 * Set while a start or finish report updates the counters; other callers wait on it.
	 */
	private boolean monitor = false;

	private int count = 0;

	private int errorCount = 0;

	@SuppressWarnings("unchecked")
	public boolean process() {
		try {
			Table tablaPersona = this.detail.findTableByName("TSOLICITUDPERSONAS");

			if (tablaPersona != null) {

				// One-based position of the row, passed to its processor: the first row gets 1.
				Integer indice = 0;

				for (Record r : tablaPersona.getRecords()) {
					indice++;

					Detail det = Clonador.clonar(this.detail);

					Table tablePer = det.findTableByName("TSOLICITUDPERSONAS");
					// Leaves the clone's person table holding only the current row.
					tablePer.clearRecords();
					tablePer.addRecord(r);

					// MONTO is converted to BigDecimal before being written as text into the loan
					// amount.
					BigDecimal monto = (BigDecimal) BeanManager.convertObject(
							r.findFieldByName("MONTO").getValue(),
							BigDecimal.class);
					det.findTableByName("TSOLICITUDCOLOCACIONES").findRecordByNumber(0).findFieldByName("MONTOPRESTAMO").setValue(monto.toString());
					det.findTableByName("TSOLICITUD").findRecordByNumber(0).findFieldByName("CPERSONA_CLIENTE").setValue(BeanManager.convertObject(
									r.findFieldByName("CPERSONA").getValue(),
									String.class));
					det.setMessageid(MessageIdGenerator.getInstance()
							.generateId(this.detail.getChannel()));
					det.setTransaction(Parameters.getInstance().getValue("application.transaction"));

					this.addApplicationProcesor(det, indice);

				}

				// Waits for every started thread, so errorCount is final before it is checked.
				this.finish();
				if (this.errorCount > 0)
					throw new TorravioException("UCI", "SOLICITUDES NO CREADAS: {0}", new Object[] { this.errorCount });
			}

			GeneralResponse resp = new GeneralResponse("0");
			resp.setUserMessage("SOLICITUDES CREADAS.");
			this.detail.setResponse(resp);
		}

		catch (Exception e) {
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
		}
		return true;
	}

	/**
	 * wait releases the lock until a finish report calls notifyAll; count is raised before the
	 * lock is released, so a worker's decrement cannot come first.
	 */
	private synchronized void addApplicationProcesor(Detail det, Integer ind)
			throws Exception {
		while (this.monitor || (this.count > this.maxRecords)) {
			if (this.count > this.maxRecords)
				UCILogger.getInstance().info(
						"Numero de Hilos Levantados para las Solicitudes en maximo "
								+ this.maxRecords);
			wait();
		}

		this.monitor = true;

		try {
			MicroCreditApplicationProcessor mcp = null;
			mcp = new MicroCreditApplicationProcessor(det, this, ind);

			mcp.start();
			this.count++;

			UCILogger.getInstance().info(
					"Numero de Hilos Levantados para las Solicitudes "
							+ det.getMessageid());
		} finally {
			this.monitor = false;
			notifyAll();
		}
	}

	/**
	 * Called by a worker when done; lowers count, adds failures and wakes waiting starts and
	 * finish.
	 */
	public synchronized void finishMicroCreditApplicationProcesor(
			boolean pError, String messageId) throws Exception {
		while (this.monitor) {
			wait();
		}

		this.monitor = true;

		try {
			this.count--;

			if (pError) {
				this.errorCount++;
			}

			UCILogger.getInstance().info(
					"Numero de Hilos por finalizar Solicitud " + messageId
							+ " : Numero de Errores: " + this.errorCount
							+ " Pendientes " + this.count);
		} finally {
			this.monitor = false;
			notifyAll();
		}
	}

	/**
	 * Returns once every started thread has reported; each report's notifyAll wakes this.
	 */
	private synchronized void finish() throws Exception {
		while (this.count > 0)
			wait();
	}

}
