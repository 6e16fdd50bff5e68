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
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.util.UtilBD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Date;

/**
 * Obtiene de un archivo de texto el número de lote y la fecha. Guarda los
 * registros del archivo en tablas.
 * 
 */
public class LoteFillerDate extends DetailProcess {

	public String structure;

	/**
	 * The first character of a line decides what is extracted. "0" marks the header that carries
	 * the file date, and "2" marks a detail line that carries the lot number. Other lines are
	 * stored without extracting either.
	 */
	public static final String CABECERA_ARCHIVO_CANJE = "0";
	public static final String DETALLE_ARCHIVO_CANJE = "2";

	/**
	 * Obtiene el lector adecuado para leer el archivo físico según la
	 * estructura.
	 * 
	 * @param pIn
	 *            Flujo de entrada del archivo físico.
	 * @return Lector del archivo, del preproceso configurado si existe.
	 */
	private BufferedReader getManage(InputStream pIn) throws Exception {
		InputStreamReader isr = new InputStreamReader(pIn);

		TmessagestructureKey mk = new TmessagestructureKey(structure,
				ApplicationDates.getDefaultExpiryTimestamp());
		Tmessagestructure sBean = Helper.getSession().get(
				Tmessagestructure.class, mk);

		// The preprocessor class needs a public constructor taking an InputStreamReader, and it
		// must extend BufferedReader.
		if (sBean.getPreproceso() != null) {
			Class preprocesor = Class.forName(sBean.getPreproceso());
			Class[] tParam = new Class[] { InputStreamReader.class };
			Constructor preproCons = preprocesor.getConstructor(tParam);

			Object[] param = new Object[] { isr };

			return (BufferedReader) preproCons.newInstance(param);

		} else {
			return new BufferedReader(isr);
		}

	}

	/**
	 * Obtiene el número de lote.
	 * 
	 * @param pDLote
	 *            Variable que contiene la fecha del lote.
	 * @return Variable que contiene el número de lote.
	 */
	public Integer nextLote(Date pDLote) throws Exception {
		// Numbers are per date and ignore the lot type. The first lot of a date gets 1.
		UtilHB util = new UtilHB(
				"select COALESCE(max(t.pk.numerolote),0)+1 from com.torravio.hb.persistence.lote.Tmessagelote t where t.pk.fechalote=:fecha");
		util.setDate("fecha", pDLote);
		return (Integer) util.getObject();
	}

	/**
	 * Registra el lote y carga los registros del archivo.
	 * 
	 * @return Variable que indica verdadero o falso dependiendo de si se pudo o
	 *         no obtener los datos.
	 */
	@Override
	public boolean process() {
		// No transaction is begun or committed here. All saves join the transaction the caller
		// holds.
		try {
			Detail pDetail = detail;
			String file = getValue("FILE");
			String sub = getValue("SUB");
			String tran = getValue("TRAN");
			String ver = getValue("VER");
			structure = getValue("EST");
			String tip = getValue("TIPOLOTE");

			// The lot date is the database date, not the accounting date of the detail.
			Date dLote = new Date(ApplicationDates.getInstance()
					.getDataBaseDate().getTime());
			TmessageloteKey loteKey = new TmessageloteKey(dLote,
					this.nextLote(dLote));
			Tmessagelote lote = new Tmessagelote(loteKey, pDetail.getCompany(),
					sub, tran, ver, pDetail.getCompany(),
					pDetail.getOriginbranch(), pDetail.getOriginoffice(),
					structure);
			lote.setCusuario_proceso(pDetail.getUser());
			lote.setCtipolote(tip);
			Helper.save(lote);

			// The flush writes the header row before the per-line lookups that load this lot by
			// its key.
			Helper.getSession().flush();

			processFile(file, loteKey);
			return true;
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			Helper.rollbackTransaction();
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			return false;
		}
	}

	/**
	 * Obtiene el archivo que va a procesar. Lee paso por paso el archivo y
	 * guarda sus registros.
	 * 
	 * @param pFile
	 *            Variable que contiene el nombre del archivo.
	 * @param pKey
	 *            Variable que contiene la fecha y el número de lote.
	 */
	public void processFile(String pFile, TmessageloteKey pKey)
			throws Exception {
		Parameters param = Parameters.getInstance();
		String path = param.getValue("uci.input.folder");
		File f = fileInFolder(path, pFile);
		File backup = fileInFolder(param.getValue("uci.backup.folder"), pFile);
		FileInputStream in = new FileInputStream(f);

		try {
			BufferedReader d = getManage(in);
			String record = null;
			String fecha = null;
			String sfecha = null;
			int nrolote = 0;
			int inrolote = 0;
			int secuence = 0;

			do {
				record = d.readLine();

				UCILogger.getInstance().info("Registro a procesar " + record);

				if (record != null) {
					secuence++;

					nrolote = getLote(pKey, record);
					fecha = getFecha(pKey, record);

					// The last non-zero lot number and the last non-blank date are carried
					// forward. Later lines that lack them keep the earlier values.
					if (nrolote != 0)
						inrolote = nrolote;
					if (fecha != null && !fecha.trim().equals(""))
						sfecha = fecha;

					TmessagelotedetailKey key = new TmessagelotedetailKey(
							pKey.getNumerolote(), pKey.getFechalote(),
							secuence);
					Tmessagelotedetail det = new Tmessagelotedetail(key);
					det.setMensajeoriginal(record);

					// The lot comment is rewritten on every line in the form fecha&nrolote. Until
					// a header line is read, the date part is the text "null" and the number part
					// is 0.
					setComment(sfecha, inrolote, pKey);
					Helper.save(det);

					// Flushing on every line writes the detail row and the updated comment before
					// the next line is read.
					Helper.getSession().flush();

				}
			} while (record != null);
		} finally {
			in.close();
		}

		// The file is moved only after all lines were saved. On an exception it stays in the input
		// folder.
		Files.move(f.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private File fileInFolder(String pFolder, String pFile) throws Exception {
		String basePath = new File(pFolder + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File f = new File(pFolder + "/" + pFile);
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IllegalArgumentException("Archivo fuera de la carpeta: "
					+ pFile);
		}
		return f;
	}

	/**
	 * Llena un campo observacion, para saber qué número de lote y qué fecha son
	 * las que se tienen en el archivo.
	 * 
	 * @param fecha
	 *            Variable que contiene la fecha del lote.
	 * @param nrolote
	 *            Variable que contiene el número de lote.
	 * @param pKey
	 *            Variable que contiene el número y las fecha del lote.
	 */
	private void setComment(String fecha, int nrolote, TmessageloteKey pKey)
			throws Exception {
		UtilBD utildb = new UtilBD();
		Tmessagelote messagelote = utildb.getMessageLote(pKey);
		messagelote.setComentarios(fecha + "&" + nrolote);
		Helper.saveOrUpdate(messagelote);

		Helper.getSession().flush();
	}

	/**
	 * Obtiene el número de lote en cada registro a procesar.
	 * 
	 * @param pKey
	 *            Variable que contiene el número y la fecha del lote.
	 * @param record
	 *            Variable que contiene el registro a procesar.
	 */
	private int getLote(TmessageloteKey pKey, String record) throws Exception {
		String cestructura = "";
		String nrolote = "";
		int lote = 0;
		// An empty line yields "" and matches neither marker.
		String primercaracter = record.isEmpty() ? "" : record.substring(0, 1);

		if (primercaracter.equals(DETALLE_ARCHIVO_CANJE)) {
			int posicionnrolote = 0;
			int longitudnrolote = 0;
			UtilBD utildb = new UtilBD();
			Tmessagelote messagelote = utildb.getMessageLote(pKey);
			cestructura = messagelote.getCestructura();
			Tmessagestructurefields messagestructurefieldsnrolote = utildb
					.getMessagestructurefields(cestructura, "nrolote");
			posicionnrolote = messagestructurefieldsnrolote
					.getPosiciondeinicio();
			longitudnrolote = messagestructurefieldsnrolote.getLongitud();
			// Field positions are 1-based. For example, start 5 and length 3 take characters 5 to
			// 7, which is substring(4, 7). A line too short for the field, or non-digits in the
			// field, throw and fail the whole load.
			nrolote = record.substring(posicionnrolote - 1, posicionnrolote - 1
					+ longitudnrolote);

			lote = Integer.parseInt(nrolote);

			Helper.saveOrUpdate(messagelote);

			Helper.getSession().flush();
		}

		return lote;
	}

	/**
	 * Obtiene la fecha para cada registro a procesar.
	 * 
	 * @param pKey
	 *            Variable que contiene el número y la fecha del lote.
	 * @param record
	 *            Variable que contiene el registro a procesar.
	 */
	private String getFecha(TmessageloteKey pKey, String record)
			throws Exception {
		String cestructura = "";
		String fecha = "";
		String primercaracter = record.isEmpty() ? "" : record.substring(0, 1);

		if (primercaracter.equals(CABECERA_ARCHIVO_CANJE)) {
			int posicionfecha = 0;
			int longitudfecha = 0;
			UtilBD utildb = new UtilBD();
			Tmessagelote messagelote = utildb.getMessageLote(pKey);
			cestructura = messagelote.getCestructura();
			Tmessagestructurefields messagestructurefieldsfecha = utildb
					.getMessagestructurefields(cestructura, "fecha");
			posicionfecha = messagestructurefieldsfecha.getPosiciondeinicio();
			longitudfecha = messagestructurefieldsfecha.getLongitud();
			// This uses the same 1-based slicing as the lot number. The date is returned as raw
			// text and is not parsed.
			fecha = record.substring(posicionfecha - 1, posicionfecha - 1
					+ longitudfecha);

			Helper.saveOrUpdate(messagelote);

			Helper.getSession().flush();
		}

		return fecha;
	}

}
