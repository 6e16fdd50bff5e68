/*
 * Starts one approval thread for each row of TSOLICITUDPERSONAS that has a SECUENCIA value. Each
 * thread gets a cloned Detail carrying that sequence, a new message id and the configured approval
 * transaction. The synchronized methods share the thread count, the error count and the monitor
 * flag. Workers report through finishMicroCreditAprovalProcesor, and process waits until all have
 * reported. Any reported error becomes an error response.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.util.Clonador;

public class MicroCreditAproval extends DetailProcess {

	/**
	 * Starts are blocked only while count exceeds this, so with 2 up to three threads run at once.
	 */
	private int maxRecords = 2;

	/**
	 * True while a start or a finish report is updating the counters; other callers wait on it.
	 */
	private boolean monitor = false;

	/**
	 * Threads started and not yet reported finished.
	 */
	private int count = 0;

	private int errorCount = 0;

	/**
	 * Always returns true; success or failure is carried only in the response.
	 */
	public boolean process() {
		try {
			Table tablaPersona = this.detail.findTableByName("TSOLICITUDPERSONAS");

			if (tablaPersona != null) {

				for (Record r : tablaPersona.getRecords()) {
					Field f = r.findFieldByName("SECUENCIA");
					
					
					if ((f != null) && (f.getValue() != null)) {
						// Each thread gets its own clone, so the shared detail is not changed per
						// row.
						Detail det = Clonador.clonar(this.detail);

						det.findTableByName("TSOLICITUD").findRecordByNumber(0).findFieldByName("SECUENCIA").setValue(f.getValue());
						det.findFieldByName("SECUENCIA").setValue(f.getValue());
						det.removeTable("tsolicitudpersonas1");
						det.setMessageid(MessageIdGenerator.getInstance()
								.generateId(this.detail.getChannel()));
						det.setTransaction(Parameters.getInstance().getValue("applicationAproval.transaction"));
						
						this.addAprovalProcesor(det);
					}
				}

				// Waits for every thread before reading errorCount, so all results are counted.
				this.finish();
				if (this.errorCount > 0)
					throw new TorravioException("UCI", "CUENTAS NO CREADAS: {0}", new Object[] { this.errorCount });
			}

			GeneralResponse resp = new GeneralResponse("0");
			resp.setUserMessage("CUENTAS CREADAS.");
			this.detail.setResponse(resp);
		} catch (Exception e) {
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
		}
		return true;
	}

	/**
	 * wait releases the lock until a finish report calls notifyAll; the counter is raised while
	 * still holding the lock, so a worker's decrement cannot come first.
	 */
	private synchronized void addAprovalProcesor(Detail det) throws Exception {
		while (this.monitor || (this.count > this.maxRecords)) {
			if (this.count > this.maxRecords)
				UCILogger.getInstance().info(
						"Numero de Hilos Levantados para las Cuentas en maximo "
								+ this.maxRecords);
			wait();
		}

		this.monitor = true;

		try {
			MicroCreditAprovalProcessor mcp  = null;
			mcp = new MicroCreditAprovalProcessor(det, this);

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
	 * Called by a worker when it ends; lowering count wakes both blocked starts and finish.
	 */
	public synchronized void finishMicroCreditAprovalProcesor(boolean pError,
			String messageId) throws Exception {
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
					"Numero de Hilos por finalizar Cuentas " + messageId
							+ " : Numero de Errores: " + this.errorCount
							+ " Pendientes " + this.count);
		} finally {
			this.monitor = false;
			notifyAll();
		}
	}

	/**
	 * Woken by notifyAll from each finish report; returns once count reaches zero.
	 */
	private synchronized void finish() throws Exception {
		while (this.count > 0)
			wait();
	}
}
