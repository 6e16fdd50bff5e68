/*
 * Renders transaction receipts with JasperReports and hands the text to printing threads. The
 * constructor loads the active print definitions for the request's subsystem, transaction, version
 * and company, the terminal record and the account passed to reports, and fails if no definition
 * exists. print then, for each definition in order, has executeReport fill a .jasper file from the
 * configured path through ReportManagerUci, trims trailing spaces from every line and starts a
 * PrintDataThread for the printer the terminal assigns to that definition's printer type.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.TerminalKey;
import com.torravio.hb.persistence.trans.Timpressionstransaction;
import com.torravio.query.ReportsParam;
import com.torravio.reports.ReportTypes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptUci {

	/** Guardar en outbox */
	protected boolean save = true;

	/** Mensaje */
	protected final Detail detail;

	/** Tipo de Reporte */
	protected final ReportTypes type;

	/** Parametros */
	protected final ReportsParam param;

	/**
	 * Account number given to reports as CCUENTA; getFinancialRequest sets it and leaves it
	 * non-null, at worst a single space.
	 */
	protected String account;

	/** Recibo de impresiones */
	protected final List<Timpressionstransaction> printMeta;

	/** Terminal */
	protected final Terminal terminal;

	/** Query */
	private static final String IPM_HQL = "from com.torravio.hb.persistence.trans.Timpressionstransaction p "
			+ "where p.pk.csubsistema=:sub "
			+ "and p.pk.ctransaccion=:trn "
			+ "and p.pk.versiontransaccion=:ver "
			+ "and p.pk.cpersona_compania=:cia "
			+ "and p.activo='1' "
			+ "order by p.pk.stransaccionimpresion";

	/**
	 * @param pDetail
	 */
	public ReceiptUci(final Detail pDetail) throws Exception {
		detail = pDetail;
		getFinancialRequest();
		type = ReportTypes.TEXT1;
		param = ReportsParam.getInstance();

		UtilHB f = new UtilHB(IPM_HQL);
		f.setString("sub", pDetail.getSubsystem());
		f.setString("trn", pDetail.getTransaction());
		f.setString("ver", pDetail.getVersion());
		f.setInteger("cia", pDetail.getCompany());

		// Rows come ordered by stransaccionimpresion, which fixes the order in which print renders
		// and dispatches receipts.
		printMeta = f.getList(false);
		if (printMeta.isEmpty()) {
			throw new TorravioException("REP010",
					"FORMATO DE IMPRESION DEL RECIBO NO DEFINIDO", new Object[]{});
		}

		TerminalKey k = new TerminalKey(detail.getTerminal(),
				ApplicationDates.getDefaultExpiryTimestamp());
		// The key pairs the request's terminal code with the default expiry timestamp; getPrinter
		// reads its printer names.
		terminal = Helper.getSession().get(Terminal.class, k);
	}

	/**
	 * @param pOut
	 * @param pReportName
	 */
	public void executeReport(final OutputStream pOut, final String pReportName)
			throws Exception {
		// Opened before the try so the finally closes it whether or not filling the report fails.
		InputStream report = getReport(pReportName);
		try {
			Map<String, Object> parameterValues = new HashMap<String, Object>();
			parameterValues.put("detail", detail);
			parameterValues.put("subsystem", detail.getSubsystem());
			parameterValues.put("transaction", detail.getTransaction());
			parameterValues.put("version", detail.getVersion());

			parameterValues.put("fhasta",
					ApplicationDates.getDefaultExpiryTimestamp());
			parameterValues.put("language", detail.getLanguage());
			parameterValues.put("time",
					ApplicationDates.getInstance().getDataBaseTimestamp());
			parameterValues.put("mensaje", detail.getMessageId());

			parameterValues.put("IDIOMA", detail.getLanguage());
			parameterValues.put("CIA", detail.getCompany());
			parameterValues.put("CCUENTA", this.account);

			// The map goes to the report manager, which adds defaults and converts values to each
			// report parameter's declared class before filling.
			ReportManagerUci rm = new ReportManagerUci(report, pOut, type.toString(),
					parameterValues);

			rm.putParameter("detail", detail);
			rm.putParameter("subsystem", detail.getSubsystem());
			rm.putParameter("transaction", detail.getTransaction());
			rm.putParameter("version", detail.getVersion());
			rm.putParameter("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			rm.putParameter("language", detail.getLanguage());
			rm.putParameter("time",
					ApplicationDates.getInstance().getDataBaseTimestamp());
			rm.putParameter("mensaje", detail.getMessageId());

			rm.putParameter("CCUENTA", this.account);
			rm.evalReport();
		} finally {
			report.close();
		}
	}

	/**
	 * Nombre del reporte
	 * 
	 * @param pName
	 * @return
	 * @throws Exception
	 */
	protected String getReportName(final String pName) throws Exception {
		String reportName = param.getStringValue("report.receipt.default");
		// Only null falls back to the report.receipt.default setting; an empty name is used as
		// given.
		if (pName != null) {
			reportName = pName;
		}

		return reportName;
	}

	/**
	 * Obtiene el report
	 * 
	 * @param pName
	 * @return
	 * @throws Exception
	 */
	private InputStream getReport(final String pName) throws Exception {
		String reportName = getReportName(pName);
		String basePath = param.getStringValue("report.receipt.path");
		// Base path and name are joined as plain strings: path "/rep/" and name "recibo" give
		// "/rep/recibo.jasper", while path "/rep/r_" gives "/rep/r_recibo.jasper", inside "/rep".
		String name = basePath + reportName
				+ ".jasper";

		// A name resolving outside the base directory, such as one containing "../", raises
		// FileNotFoundException instead of being opened.
		if (!isInside(getBaseDir(basePath), new File(name))) {
			throw new FileNotFoundException(name);
		}

		return new FileInputStream(name);
	}

	/**
	 * Obtiene el directorio base de los reportes
	 * 
	 * @param pBasePath
	 * @return
	 */
	private static File getBaseDir(final String pBasePath) {
		// A null or empty path means the working directory; a path ending in a separator is itself
		// the directory; otherwise its parent is, e.g. "/rep/r_" gives "/rep".
		if (pBasePath == null || pBasePath.length() == 0) {
			return new File(".");
		}
		if (pBasePath.endsWith("/") || pBasePath.endsWith(File.separator)) {
			return new File(pBasePath);
		}
		File parent = new File(pBasePath).getParentFile();
		return parent == null ? new File(".") : parent;
	}

	/**
	 * Verifica que el archivo este dentro del directorio base
	 * 
	 * @param pBase
	 * @param pFile
	 * @return
	 * @throws IOException
	 */
	private static boolean isInside(final File pBase, final File pFile)
			throws IOException {
		String base = pBase.getCanonicalPath();
		String file = pFile.getCanonicalPath();
		// The separator is appended so that base "/rep" does not accept "/report/x.jasper";
		// canonical paths have "." and ".." resolved before comparing.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.startsWith(prefix);
	}

	/**
	 * Obtiene la impresora
	 * 
	 * @param pType
	 * @return
	 * @throws Exception
	 */
	private String getPrinter(final String pType) throws Exception {
		String NombreImp = null;
		// Types V and S share the validation printer, D uses the documents printer and R the
		// reports printer; any other type leaves the name null and ends in REP008.
		if (pType.compareTo("V") == 0 || pType.compareTo("S") == 0) {
			NombreImp = terminal.getCimpresora_validacion();
		}
		if (pType.compareTo("D") == 0) {
			NombreImp = terminal.getCimpresora_documentos();
		}
		if (pType.compareTo("R") == 0) {
			NombreImp = terminal.getCimpresora_reportes();
		}
		if ("".equals(NombreImp) || NombreImp == null) {
			throw new TorravioException("REP008", "LA TERMINAL {0} NO ESTA ASOCIADA A UNA IMPRESORA",
					new Object[]{detail.getTerminal()});
		}
		return NombreImp;
	}

	/**
	 * Impresion de recibos
	 * 
	 * @throws Exception
	 */
	public void print() throws Exception {
		ByteArrayOutputStream fout;
		for (Timpressionstransaction trnImp : this.printMeta) {
			fout = new ByteArrayOutputStream();
			try {
				String str_report_name = "";
				// A non-empty _REPORT_ field on the request overrides the receipt name of every
				// definition, so all render that one report; null or empty keeps
				// trnImp.getRecibo().
				Object obj_conc = detail.findFieldByNameCreate("_REPORT_").getValue();
				if (obj_conc != null) {

					str_report_name = obj_conc.toString();

					if (str_report_name == null || str_report_name.equals(""))
						executeReport(fout, trnImp.getRecibo());
					else
						executeReport(fout, str_report_name);

				} else {
					executeReport(fout, trnImp.getRecibo());
				}
			} finally {

				fout.close();
			}

			ByteArrayInputStream bin = new ByteArrayInputStream(fout.toByteArray());
			BufferedReader d = new BufferedReader(new InputStreamReader(bin));

			// Quita los espacios al final de cada linea
			String line = null;
			String data = "";
			do {
				line = d.readLine();
				if (line != null) {
					// Only trailing whitespace is removed and every kept line gets "\n", so "A
					// \r\nB" becomes "A\nB\n".
					line = line.replaceAll("\\s+$", "");

					data = data + line + "\n";
				}
			} while (line != null);

			// The printer is resolved after rendering, so a terminal lacking that printer fails
			// here, after threads for earlier definitions were already started.
			String printer = this.getPrinter(trnImp.getTipoimpresora());

			new PrintDataThread(this.detail, printer, data, trnImp.getCopias()
					.intValue(), trnImp.getTipoimpresora(), save).start();
		}
	}

	private void getFinancialRequest() throws Exception {
		String Subsistema = null, Cuenta = null;
		this.account = null;

		FinancialRequest financialRequest = detail.toFinancialRequest();
		List<ItemRequest> items = financialRequest.getItems();
		// Takes the first item whose account exists and belongs to a subsystem other than empty or
		// "03"; blank or unknown accounts are skipped, and if none qualifies the account becomes "
		// ".
		for (ItemRequest req : items) {
			Cuenta = req.getAccount();
			if ("".equals(Cuenta) || Cuenta == null) {
				continue;
			}

			Subsistema = getSubsystem(Cuenta);
			if (Subsistema != null && !Subsistema.equals("")
					&& !Subsistema.equals("03")) {
				this.account = Cuenta;
				break;
			}
		}
		this.account = (this.account == null ? " " : this.account);
	}

	private String getSubsystem(final String Cuenta) throws Exception {
		TaccountKey taccountKey;
		Taccount taccount;
		// Looked up by account number, default expiry timestamp and the request's company; null
		// means no such record.
		taccountKey = new TaccountKey(Cuenta,
				ApplicationDates.getDefaultExpiryTimestamp(), this.detail.getCompany());
		taccount = Helper.getSession().get(Taccount.class,
				taccountKey);
		if (taccount != null) {
			return taccount.getCsubsistema();
		}
		return null;
	}
}
