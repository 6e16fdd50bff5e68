/*
 * Looks up one loan account in the VEGA database and returns its terms and balances as a
 * TSALDOSCOLOCACIONES table on the detail. process reads the CCUENTA field as a String, opens a
 * pooled connection, delegates to getInfLoan, closes the connection in a finally block and only
 * then sets a success response. Any failure is turned into an ExceptionHandler response for
 * language "es" and a false return.
 */
package com.torravio.uci.core.demo;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Respuesta de la consulta de operaciones!!!
 */
public class RouteToVegaLoan extends DetailProcess {

	/**
	 * Columns 1 to 5 come from the loan row itself, restricted to the row whose fhasta equals the
	 * fixed far-future timestamp; columns 6 to 9 are scalar subqueries over pending installments
	 * and balances, each NULL when the account has no matching rows. cuotamensual takes whichever
	 * single row rownum < 2 yields, with no ordering, while proximacuota is the earliest pending
	 * due date.
	 */
	private static final String SQL_INF_LOAN = "select montoprestamo capitaloriginal,\n"
			+ "       plazo,\n"
			+ "       tasa,\n"
			+ "       fapertura,\n"
			+ "       fvencimiento,\n"
			+ "       (select cuota\n"
			+ "          from vcuotaspendientescolocaciones\n"
			+ "         where ccuenta = a.ccuenta\n"
			+ "           and rownum < 2) cuotamensual,\n"
			+ "       (select sum(capital)\n"
			+ "          from vsaldoscolocaciones\n"
			+ "         where ccuenta = a.ccuenta) saldoactual,\n"
			+ "       (select sum(capitalvencido)\n"
			+ "          from vsaldoscolocaciones\n"
			+ "         where ccuenta = a.ccuenta) saldovencido,\n"
			+ "       (select min(fvencimiento)\n"
			+ "          from vcuotaspendientescolocaciones\n"
			+ "         where ccuenta = a.ccuenta) proximacuota\n"
			+ "  from tcuentacolocaciones a\n" + " where a.ccuenta = ?\n"
			+ "   and fhasta = to_timestamp('2999-12-31','yyyy-mm-dd')";

	@Override
	public boolean process() {

		try {

			String ccuenta = (String) BeanManager.convertObject(
					this.detail.findFieldByName("CCUENTA").getValue(),
					String.class);

			DataSource ds = (DataSource) new InitialContext()
					.lookup("jdbc/VEGA");
			Connection con = ds.getConnection();
			try {

				// The table is added before the finally block runs, so it reaches the detail only
				// when the query and every conversion succeeded.
				Table tablainfcolocaciones = getInfLoan(ccuenta, con);

				this.detail.addTable(tablainfcolocaciones);

			} finally {
				con.close();
			}

			GeneralResponse generalResponse = new GeneralResponse("0");
			generalResponse.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
			this.detail.setResponse(generalResponse);

			return true;

		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;

		}
	}

	/**
	 * Retorna un objeto table que contiene la consulta de operaciones
	 * 
	 * @param ccuenta
	 * @param connect
	 * @return
	 * @throws Exception
	 */
	public Table getInfLoan(String ccuenta, Connection connect)
			throws Exception {

		Table tabla = new Table("TSALDOSCOLOCACIONES", "tsaldoscolocaciones");
		PreparedStatement ps = null;

		ps = connect.prepareStatement(SQL_INF_LOAN);
		// The account number is bound as a string, matching the String read from CCUENTA.
		ps.setString(1, ccuenta);
		ResultSet rs = ps.executeQuery();
		int count = 0;

		while (rs.next()) {
			Record record = new Record(count);

			// Loan amount and rate (column 3) get no null default, unlike columns 6 to 8 below.
			Field fcapitaloriginal = new Field("CAPITALORIGINAL",
					new BigDecimal("" + rs.getString(1)));
			record.addField(fcapitaloriginal);

			Field fplazo = new Field("PLAZO",
					(Integer) BeanManager.convertObject(rs.getString(2),
							Integer.class));
			record.addField(fplazo);

			Field ftasa = new Field("TASA", new BigDecimal("" + rs.getString(3)));
			record.addField(ftasa);

			Field finicio = new Field("FECHAINICIO",
					(Date) BeanManager.convertObject(rs.getString(4),
							Date.class));
			record.addField(finicio);

			Field fvencimiento = new Field("FECHAVENCIMIENTO",
					(Date) BeanManager.convertObject(rs.getString(5),
							Date.class));
			record.addField(fvencimiento);

			// A NULL from the installment and balance subqueries is replaced by "0": an account
			// with no pending installments gets CUOTAMENSUAL 0 rather than a parse failure on the
			// text "null".
			Field fcuotamensual = new Field("CUOTAMENSUAL", new BigDecimal(""
					+ (rs.getString(6) == null ? "0" : rs.getString(6))));
			record.addField(fcuotamensual);

			Field fsaldoalafecha = new Field("SALDOALAFECHA", new BigDecimal(""
					+ (rs.getString(7) == null ? "0" : rs.getString(7))));
			record.addField(fsaldoalafecha);

			Field fsaldovencido = new Field("SALDOVENCIDO", new BigDecimal(""
					+ (rs.getString(8) == null ? "0" : rs.getString(8))));
			record.addField(fsaldovencido);

			// With no pending installments the minimum due date is NULL, so convertObject receives
			// null here.
			Field fproximacuota = new Field("PROXIMACUOTA",
					(Date) BeanManager.convertObject(rs.getString(9),
							Date.class));
			record.addField(fproximacuota);

			tabla.addRecord(record);
			count++;
		}

		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

		return tabla;

	}

}
