/*
 * Loads a text file from the configured input folder into a new batch. A Tmessagelote header is
 * keyed by the database date and the next free batch number for that date. Its comments hold a
 * date taken from the file's first "00" record. Each line of the file is then saved as a detail
 * row, numbered in reverse, and the file is moved to the backup folder. Every read goes through
 * getManage, which needs the structure field that process sets first. On any exception process
 * rolls back the transaction, stores an error response and returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.lote.TmessagelotedetailKey;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Date;

public class LoteFillerInverse extends DetailProcess {

	/**
	 * Structure code taken from the EST parameter; getManage uses it to find the Tmessagestructure
	 * row, so it must be set before any file is read.
	 */
	private String structure;
	/**
	 * Two-character prefix that marks the record getFechaLote reads the batch date from.
	 */
	private static final String CEROS = "00";

	/**
	 * Wraps the stream in a plain BufferedReader, unless the structure's preproceso names a class;
	 * that class is built by reflection through its public InputStreamReader constructor and cast,
	 * so it must extend BufferedReader.
	 */
	private BufferedReader getManage(InputStream pIn) throws Exception {
		InputStreamReader isr = new InputStreamReader(pIn);

		TmessagestructureKey mk = new TmessagestructureKey(structure,
				ApplicationDates.getDefaultExpiryTimestamp());

		Tmessagestructure sBean = Helper.getSession().get(
				Tmessagestructure.class, mk);

		if (sBean.getPreproceso() != null) {
			Class preprocesor = Class.forName(sBean.getPreproceso());

			Class[] tParam = { InputStreamReader.class };

			Constructor preproCons = preprocesor.getConstructor(tParam);

			Object[] param = { isr };

			return (BufferedReader) preproCons.newInstance(param);
		} else {
			return new BufferedReader(isr);
		}
	}

	/**
	 * Returns the highest batch number for the date plus one, or 1 when the date has none
	 * (COALESCE to 0); with batches 1 to 3 on the date it returns 4.
	 */
	private Integer nextLote(Date pDLote) throws Exception {
		UtilHB util = new UtilHB(
				"select COALESCE(max(t.pk.numerolote),0)+1 from com.torravio.hb.persistence.lote.Tmessagelote t where "
						+ "t.pk.fechalote=:fecha");
		util.setDate("fecha", pDLote);
		return (Integer) util.getObject();
	}

	/**
	 * Saves the header before the details, because each detail key reuses the header's date and
	 * number.
	 */
	public boolean process() {

		try {
			Detail pDetail = this.detail;
			String file = this.getValue("FILE");

			String sub = this.getValue("SUB");
			String tran = this.getValue("TRAN");
			String ver = this.getValue("VER");
			structure = this.getValue("EST");
			String tip = this.getValue("TIPOLOTE");

			Date dLote = new Date(ApplicationDates.getInstance()
					.getDataBaseDate().getTime());

			TmessageloteKey loteKey = new TmessageloteKey(dLote, nextLote(dLote));

			Tmessagelote lote = new Tmessagelote(loteKey, pDetail.getCompany(),
					sub, tran, ver, pDetail.getCompany(),
					pDetail.getOriginbranch(), pDetail.getOriginoffice(),
					structure);
			lote.setCusuario_proceso(pDetail.getUser());
			lote.setCtipolote(tip);
			// Reading the date here also runs the folder check on FILE before the header is saved.
			lote.setComentarios(getFechaLote(file));

			Helper.save(lote);

			processFileInverse(file, loteKey);

			return true;
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			Helper.rollbackTransaction();
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;
		}
	}

	/**
	 * Rejects, with IOException, a name whose canonical path leaves the canonical folder. The
	 * trailing separator forces a directory boundary, so "/in" does not accept "/in2/x". Returns
	 * the non-canonical file.
	 */
	private File resolveFile(String pFolder, String pFile) throws Exception {
		File base = new File(pFolder + "/").getCanonicalFile();
		File f = new File(pFolder + "/" + pFile);
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Archivo fuera de la carpeta " + pFolder
					+ ": " + pFile);
		}
		return f;
	}

	/**
	 * Returns characters 8 to 15 of the trimmed text after the last 'E' of the first "00" record,
	 * or null if there is none. With no 'E', lastIndexOf gives -1, so the whole record is used. A
	 * line shorter than two characters makes substring throw.
	 */
	private String getFechaLote(String pFile) throws Exception {
		Parameters param = Parameters.getInstance();
		final String path = param.getValue("uci.input.folder");

		File f = resolveFile(path, pFile);

		FileInputStream in = new FileInputStream(f);
		String fecha = null;
		String variable = null;
		int indice = 0;
		String auxiliar = null;

		try {
			BufferedReader d = getManage(in);
			String record = null;

			do {
				record = d.readLine();

				if (record != null) {

					variable = record.substring(0, 2);

					if (variable.equals(CEROS)) {

						indice = record.lastIndexOf('E');
						indice = indice + 1;
						auxiliar = record.substring(indice);
						auxiliar = auxiliar.trim();
						fecha = auxiliar.substring(8, 16);
						return fecha;

					}

				}
			} while (record != null);
		} finally {

			in.close();

		}

		return fecha;

	}

	/**
	 * Saves each line as a Tmessagelotedetail under the batch key, then moves the file to the
	 * backup folder, replacing any file there with the same name.
	 */
	private void processFileInverse(String pFile, TmessageloteKey pKey)
			throws Exception {
		Parameters param = Parameters.getInstance();
		final String path = param.getValue("uci.input.folder");

		TmessagelotedetailKey key = null;
		File f = resolveFile(path, pFile);

		FileInputStream in = new FileInputStream(f);
		Tmessagelotedetail det = null;
		int secuence = 0;
		String nameFile = path + "/" + pFile;

		try {
			BufferedReader d = getManage(in);
			String record = null;
			// Records are numbered in reverse order, from the line count down to 1
			secuence = countLines(nameFile);
			// The loop decrements before use, so a 3-line file gives sequences 3, 2, 1.
			secuence++;

			do {
				record = d.readLine();
				// Also logs the final null read that ends the loop.
				UCILogger.getInstance()
						.info("Registro a procesar " + record);
				if (record != null) {
					secuence--;
					key = new TmessagelotedetailKey(pKey.getNumerolote(),
							pKey.getFechalote(), secuence);
					det = new Tmessagelotedetail(key);
					det.setMensajeoriginal(record);
					Helper.save(det);
				}
			} while (record != null);

		} finally {

			in.close();

		}
		// Reached only after every line is saved and the stream is closed; the target name is
		// checked against the backup folder.
		Files.move(f.toPath(), resolveFile(param.getValue("uci.backup.folder"), pFile).toPath(), StandardCopyOption.REPLACE_EXISTING);

	}

	/**
	 * Counts raw lines through a FileReader, without the preprocessor, using the path string
	 * rather than the resolved file; an empty file gives 0.
	 */
	public int countLines(String filename) throws Exception {
		LineNumberReader reader = new LineNumberReader(
                new FileReader(filename));
		int cnt = 0;

		while (reader.readLine() != null) {
			}

		cnt = reader.getLineNumber();
		reader.close();
		return cnt;
	}

}
