/*
 * Loads compiled JasperReports reports, fills them over a database connection with a parameter map
 * and exports the result to an output stream in the format named by a ReportTypes constant.
 * Callers pass report stream, output, type name and map to the constructor, may add entries with
 * putParameter, then call evalReport, which adds default parameters, requires and converts every
 * prompted parameter, and closes the connection it took. compile turns JRXML source into a
 * compiled report Blob, and main uses the same Blob conversion to replace a stored report's format
 * from a file.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.front.Tjasperreports;
import com.torravio.hb.persistence.gene.front.TjasperreportsKey;
import com.torravio.query.ReportsParam;
import com.torravio.reports.ReportTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.hibernate.Session;

/**
 * Manejar los reportes
 * 
 */
public class ReportManagerUci extends Thread {
	// El reporte
	private InputStream reportData;

	// El output
	private OutputStream output;

	// El StringBurffer para los textos planos
	private StringBuffer outputBuffer;

	// El tipo de reporte
	private String type;

	/**
	 * Held by reference: putParameter, validateReportParameters and evalReport all write into the
	 * map the caller passed in.
	 */
	private Map<String, Object> parameterValues;

	/**
	 * Test
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {
		try {
			Blob source = null;
			HbSession s = HbSession.getInstance();
			Session session = s.getSession();
			String data = "D:/Temp/LOGICCARD.jasper";

			FileInputStream in = new FileInputStream(data);
			ByteArrayOutputStream f1 = new ByteArrayOutputStream();
			byte[] b = new byte[999];
			int car = 0;
			// Copies the file in 999-byte chunks until read returns 0 or -1.
			do {
				car = in.read(b);
				if (car > 0) {
					f1.write(b, 0, car);
				}
			} while (car > 0);

			f1.close();
			in.close();

			source = (Blob) BeanManager.convertObject(f1.toByteArray(), Blob.class);

			TjasperreportsKey reportKey = new TjasperreportsKey("ES", 2, "LOGICCARD",
					ApplicationDates.getDefaultExpiryTimestamp());
			// The existing report row for this key gets the file bytes as its format, saved in its
			// own transaction.
			Tjasperreports rold = session.get(Tjasperreports.class,
					reportKey);
			rold.setFormatoreporte(source);
			Helper.beginTransaction();
			Helper.saveOrUpdate(rold);
			Helper.commitTransaction();
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e.getMessage(), e);
		}
	}

	public ReportManagerUci() {}

	/**
	 * Constructor
	 * 
	 * @param pReport
	 * @param pOutput
	 * @param pType
	 * @param pParameters
	 */
	public ReportManagerUci(final InputStream pReport, final OutputStream pOutput,
			final String pType, final Map<String, Object> pParameters) {
		reportData = pReport;
		output = pOutput;
		type = pType;
		parameterValues = pParameters;
	}

	/**
	 * Compila el fuente XML de un reporte
	 * 
	 * @param pSource
	 * @return
	 * @throws Exception
	 */
	public Blob compile(final String pSource) throws Exception {
		// los bytes en la codificacion que declara el fuente (sin declaracion, UTF-8)
		Matcher m = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)").matcher(pSource);
		// The declaration must start at the first character; for <?xml version="1.0"
		// encoding="ISO-8859-1"?> the bytes use ISO-8859-1, and an unknown charset name makes
		// getBytes throw.
		ByteArrayInputStream bin = new ByteArrayInputStream(pSource.getBytes(m.find() ? m.group(1) : "UTF-8"));
		JasperDesign design = JRXmlLoader.load(bin);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		JasperCompileManager.compileReportToStream(design, bout);
		bout.close();
		bin.close();
		return (Blob) BeanManager.convertObject(bout.toByteArray(), Blob.class);
	}

	/**
	 * Evalua el reporte
	 * 
	 */
	public void evalReport() throws Exception {
		JasperReport report;
		// Resolved before the connection is taken, so an unknown type name throws
		// IllegalArgumentException outside the wrapping catch.
		JRExporter exporter = ReportTypes.valueOf(type).getExporter();
		Connection conn = Helper.getConnection();
		try {
			// reportData must hold a serialized compiled report, the form compile produces, not
			// JRXML source.
			report = (JasperReport) JRLoader.loadObject(reportData);
			// Defaults and conversions must be in the map before fillReport reads it.
			validateReportParameters(report);

			ReportsParam param = ReportsParam.getInstance();
			if (param.getBooleanValue("report.nopaging")) {
				parameterValues.put(JRParameter.IS_IGNORE_PAGINATION, Boolean.TRUE);
			}
			// The text-only switch applies just when type is exactly "TEXT"; ReceiptUci passes
			// TEXT1, so for receipts only report.nopaging matters.
			if (param.getBooleanValue("report.nopaging.txt")
					&& (type.compareTo(ReportTypes.TEXT.name()) == 0)) {
				parameterValues.put(JRParameter.IS_IGNORE_PAGINATION, Boolean.TRUE);
			}

			// Always Spanish (Spain), overwriting any REPORT_LOCALE the caller supplied.
			parameterValues.put("REPORT_LOCALE", new Locale("es", "ES"));
			JasperPrint impresor = JasperFillManager.fillReport(report, parameterValues, conn);

			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);
			exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, outputBuffer);
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, impresor);

			// Character cell width and height of 8 set how a text exporter maps page coordinates
			// to columns and rows.
			exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, 8f);
			exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, 8f);
			exporter.exportReport();
		} catch (Exception e) {
			// Any failure while loading, filling or exporting is rethrown as a TorravioException
			// with code "<*>" carrying the original cause.
			throw new TorravioException("<*>", e.getMessage(), e, new Object[]{});
		} finally {
			conn.close();
		}
	}

	/**
	 * Tipo de contenido del reporte
	 */
	public String getContentType() throws Exception {
		return ReportTypes.valueOf(type).getContentType();
	}

	public OutputStream getOutput() {
		return output;
	}

	/**
	 * Se encarga de manejar los parametros del reporte
	 * 
	 * @param parameter
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private void manageParameter(final JRParameter parameter) throws Exception {
		// System-defined or non-prompting parameters are only logged; for the rest a missing key
		// is error REP004, while a present null value is accepted as is.
		if (!parameter.isSystemDefined() && parameter.isForPrompting()) // No
																		// System
			if (parameterValues.containsKey(parameter.getName())) {
				Object value = parameterValues.get(parameter.getName());
				TorravioLogger.getLogger().info(
						"PARAMETRO PARA EL REPORTE " + parameter.getName() + ">>" + value);

				// Conversion happens only when the value's class differs exactly from the declared
				// class, e.g. the String CIA default added by validateReportParameters is
				// converted through BeanManager.
				if (value != null && value.getClass() != parameter.getValueClass()) {
					value = BeanManager.convertObject(value, parameter.getValueClass());
					parameterValues.put(parameter.getName(), value);
				}
			} else {
				throw new TorravioException("REP004",
						"EL PARAMETRO ({0}){1} NO TIENE VALOR", new Object[]{
								parameter.getName(), parameter.getDescription()});
			}
		else {
			TorravioLogger.getLogger().debug(
					"PARAMETRO DEL SISTEMA O NO DE INGRESO " + parameter.getName());
		}
	}

	/**
	 * Poner un parametro
	 * 
	 * @param pName
	 * @param pValue
	 */
	public void putParameter(final String pName, final Object pValue) {
		parameterValues.put(pName, pValue);
	}

	/**
	 * Asignar objeto output
	 * 
	 * @param output
	 */
	public void setOutput(final OutputStream output) {
		this.output = output;
	}

	/**
	 * Valida los parametros del reporte
	 * 
	 * @param pReport
	 * @throws Exception
	 */
	private void validateReportParameters(final JasperReport pReport) throws Exception {
		// Each default is added only when its key is absent, so caller values win; detail, IDIOMA
		// and CIA fall back to the detail held by RequestData.
		if (!parameterValues.containsKey("TORRAVIO_HEADER_LOGO")) {
			parameterValues.put("TORRAVIO_HEADER_LOGO", ReportsParam.getInstance()
					.getStringValue("report.header.logo"));
		}
		if (!parameterValues.containsKey("TORRAVIO_IMAGES")) {
			parameterValues.put("TORRAVIO_IMAGES", ReportsParam.getInstance()
					.getStringValue("report.images"));
		}
		if (!parameterValues.containsKey("FHASTA")) {
			parameterValues.put("FHASTA", FormatDates.getDefaultExpiryTimestamp());
		}
		Detail det = RequestData.getDetail();
		if (!parameterValues.containsKey("detail")) {
			parameterValues.put("detail", det);
		}
		if (!parameterValues.containsKey("IDIOMA")) {
			parameterValues.put("IDIOMA", det.getLanguage());
		}
		if (!parameterValues.containsKey("CIA")) {
			parameterValues.put("CIA", det.getCompany().toString());
		}
		// Checks every parameter the report declares, after the defaults so those count as
		// present.
		JRParameter[] parameters = pReport.getParameters();
		for (JRParameter parameter : parameters) {
			manageParameter(parameter);
		}
	}
}
