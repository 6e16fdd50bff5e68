/*
 * Loads a bulk-payment file into a new batch. A header is saved first, then a blank detail with
 * sequence 1, then each file line as a detail numbered from 2 upward with fourteen zeros appended.
 * The file is then moved to the backup folder. The batch date and number are written back into the
 * Detail's FECHALOTE and NUMEROLOTE fields, and the session is flushed. On failure the transaction
 * is rolled back, an error response is set and process returns false. getManage chooses a
 * preprocessing reader from the structure set in process.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Date;

public class LoteFillerPagoMasivo extends LoteFiller {

	/**
	 * Flushing inside the try makes pending database writes fail here, so an error still reaches
	 * the rollback branch.
	 */
	@Override
	public boolean process() {
		try {
			Detail pDetail = this.detail;
			String file = this.getValue("FILE");

			String sub = this.getValue("SUB");
			String tran = this.getValue("TRAN");
			String ver = this.getValue("VER");
			// Must be assigned before processFilePagoMasivo, because getManage looks up the
			// structure by this code.
			structure = this.getValue("EST");
			String tip = this.getValue("TIPOLOTE");

			Date dLote = new Date(ApplicationDates.getInstance()
					.getDataBaseDate().getTime());

			TmessageloteKey loteKey = new TmessageloteKey(dLote, nextLote(dLote));

			Tmessagelote lote = new Tmessagelote(loteKey, pDetail.getCompany(),
					sub, tran, ver, pDetail.getCompany(),
					pDetail.getOriginbranch(), pDetail.getOriginoffice(),
					this.structure);
			lote.setCusuario_proceso(pDetail.getUser());
			lote.setCtipolote(tip);

			Helper.save(lote);

			processFilePagoMasivo(file, loteKey);

			
			// java.sql.Date.toString gives the yyyy-mm-dd form.
			pDetail.findFieldByName("FECHALOTE").setValue(
					lote.getPk().getFechalote().toString());
			pDetail.findFieldByName("NUMEROLOTE").setValue(
					lote.getPk().getNumerolote().toString());
			
			Helper.getSession().flush();

			
			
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
	 * A two-line file yields sequences 1 (single blank), 2 and 3; the file lines hold the record
	 * plus fourteen zeros.
	 */
	public void processFilePagoMasivo(String pFile, TmessageloteKey pKey)
			throws Exception {
		Parameters param = Parameters.getInstance();
		final String path = param.getValue("uci.input.folder");

		File f = resolveFile(path, pFile);

		FileInputStream in = new FileInputStream(f);
		Tmessagelotedetail det = null;
		TmessagelotedetailKey key = null;
		Integer secuenciaCabecera;

		try {
			BufferedReader d = getManage(in);
			
			// Header record with sequence 1 and a blank message
			secuenciaCabecera = 1;
			key = new TmessagelotedetailKey(pKey.getNumerolote(),
					pKey.getFechalote(), secuenciaCabecera);
			det = new Tmessagelotedetail(key);
			det.setMensajeoriginal( " " );
			Helper.save(det);
			
			
			String record = null;

			int secuence = 1;

			do {
				record = d.readLine();
				UCILogger.getInstance().info("Registro a procesar " + record);
				if (record != null) {
					secuence++;
					secuenciaCabecera=secuence;
					key = new TmessagelotedetailKey(pKey.getNumerolote(),
							pKey.getFechalote(), secuenciaCabecera);
					det = new Tmessagelotedetail(key);
					det.setMensajeoriginal(record + "00000000000000");
					Helper.save(det);
				}
			} while (record != null);
			
			// Flushed before the file is moved, so a database error leaves the file in the input
			// folder.
			Helper.getSession().flush();
			
		} finally {
			
			in.close();

		}
		
		
		// Reached only when every detail is saved; the target is checked against the backup
		// folder, and any file of the same name is replaced.
		Files.move(f.toPath(), resolveFile(param.getValue("uci.backup.folder"), pFile).toPath(), StandardCopyOption.REPLACE_EXISTING);

	}

	/**
	 * Throws IOException when the canonical path leaves the canonical folder; the trailing
	 * separator keeps "/in2" from passing as "/in".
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
	 * Uses the preproceso class, built through its InputStreamReader constructor, when the
	 * structure names one; otherwise a plain BufferedReader.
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
}
