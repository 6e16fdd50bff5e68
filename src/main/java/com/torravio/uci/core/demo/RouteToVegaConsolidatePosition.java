/*
 * Builds a consolidated position for one customer from the VEGA database. process reads the
 * CPERSONA field of the inherited detail, opens one pooled connection and runs three queries in a
 * fixed order, adding a TACTIVOS, a TPASIVOS and a TPLAZOFIJO table to the detail. Each get method
 * binds the customer number as the only SQL parameter, turns every result row into a Record
 * numbered from zero and returns the filled Table; none of them closes the connection, which stays
 * owned by process. Any exception from the lookup, a query or a value conversion ends in process's
 * catch block, which sets an ExceptionHandler response and returns false.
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

public class RouteToVegaConsolidatePosition extends DetailProcess {
	/**
	 * Returns the account number and the USD accounting and cash balances from vsaldosvista for
	 * the customer's subsystem '04' accounts with status '002' to '004', ordered by account
	 * ascending; nvl turns a missing USD balance row into 0, so columns 2 and 3 are never NULL
	 * when read. As in the other queries, only rows whose FHASTA equals the fixed far-future
	 * timestamp are joined.
	 */
	private static final String SQL_INF_ACTIVOS = "select C.CCUENTA           aCCUENTA,\n"
			+ "       nvl((select saldocontable from vsaldosvista where cpersona_companiacuenta = c.cpersona_compania and ccuenta = c.ccuenta and cmoneda_cuenta = 'USD'),0) saldocontable,\n"
			+ "       nvl((select saldoefectivo from vsaldosvista where cpersona_companiacuenta = c.cpersona_compania and ccuenta = c.ccuenta and cmoneda_cuenta = 'USD'),0) saldoefectivo\n"
			+ "  from TPERSONA P, TCUENTASPERSONA C, TCUENTA CC, TPRODUCTO PROD\n"
			+ " where P.CPERSONA = ?\n"
			+ "   and C.CPERSONA_COMPANIA = 2\n"
			+ "   and CC.CPERSONA_COMPANIA = C.CPERSONA_COMPANIA\n"
			+ "   and CC.CCUENTA = C.CCUENTA\n"
			+ "   and P.CPERSONA = C.CPERSONA\n"
			+ "   and CC.CSUBSISTEMA IN ('04')\n"
			+ "   and CC.CESTATUSCUENTA in ('002', '003', '004')\n"
			+ "   and CC.CPERSONA_COMPANIA = PROD.CPERSONA_COMPANIA\n"
			+ "   and PROD.CIDIOMA = 'ES'\n"
			+ "   and PROD.CPRODUCTO = CC.CPRODUCTO\n"
			+ "   and PROD.CSUBSISTEMA = CC.CSUBSISTEMA\n"
			+ "   and PROD.CGRUPOPRODUCTO = CC.CGRUPOPRODUCTO\n"
			+ "   and PROD.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and P.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and C.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and CC.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and CC.NIVELSEGURIDAD <= '10'\n"
			+ " order by C.CCUENTA, CC.CSUBSISTEMA DESC";
	/**
	 * Covers subsystem '06' accounts with status '003' to '005', ordered by account descending:
	 * column 2 sums overdue capital of USD installments due on or before the accounting date held
	 * in tsucursalfechacontable, and column 3 is the loan amount from tcuentacolocaciones. Both
	 * are scalar subqueries without nvl, so either can be NULL, for example when no installment is
	 * due yet.
	 */
	private static final String SQL_INF_PASIVOS = "select C.CCUENTA              aCCUENTA,\n"
			+ "       (select sum(capitalvencido) from vsaldoscolocaciones where cpersona_companiacuenta = 2 and ccuenta = C.CCUENTA and cmoneda_cuenta = 'USD' and fvencimiento <= (select fcontable from tsucursalfechacontable where cpersona_compania = 2 and csucursal = '1' and fhasta = to_timestamp('2999-12-31','yyyy-mm-dd'))) saldovencido,\n"
			+ "       (select montoprestamo from tcuentacolocaciones where cpersona_compania = 2 and ccuenta = C.CCUENTA and fhasta = to_timestamp('2999-12-31','yyyy-mm-dd')) capitaloriginal\n"
			+ "  from TPERSONA        P,\n"
			+ "       TCUENTASPERSONA C,\n"
			+ "       TCUENTA         CC,\n"
			+ "       TPRODUCTO       PROD,\n"
			+ "       TGRUPOSPRODUCTO PRODG\n"
			+ " where P.CPERSONA = ?\n"
			+ "   and C.CPERSONA_COMPANIA = 2\n"
			+ "   and CC.CPERSONA_COMPANIA = C.CPERSONA_COMPANIA\n"
			+ "   and CC.CCUENTA = C.CCUENTA\n"
			+ "   and CC.CSUBSISTEMA IN ('06')\n"
			+ "   and P.CPERSONA = C.CPERSONA\n"
			+ "   and CC.CPERSONA_COMPANIA = PROD.CPERSONA_COMPANIA\n"
			+ "   and PROD.CIDIOMA = 'ES'\n"
			+ "   and PROD.CPRODUCTO = CC.CPRODUCTO\n"
			+ "   and PROD.CGRUPOPRODUCTO = CC.CGRUPOPRODUCTO\n"
			+ "   and PROD.CSUBSISTEMA = CC.CSUBSISTEMA\n"
			+ "   and PRODG.CIDIOMA = PROD.CIDIOMA\n"
			+ "   and PRODG.CGRUPOPRODUCTO = CC.CGRUPOPRODUCTO\n"
			+ "   and PRODG.CSUBSISTEMA = CC.CSUBSISTEMA\n"
			+ "   and CC.CESTATUSCUENTA in ('003', '004', '005')\n"
			+ "   and P.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and C.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and CC.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and PROD.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and CC.NIVELSEGURIDAD <= 10\n" + " order by C.CCUENTA DESC";
	/**
	 * Joins TCUENTAPLAZO for subsystem '05' accounts with status '002', returning amount, maturity
	 * date and rate per account, ordered by account descending.
	 */
	private static final String SQL_INF_PLAZO_FIJO = "select C.CCUENTA           aCCUENTA,\n"
			+ "       TP.MONTO            aMONTO,\n"
			+ "       TP.FVENCIMIENTO     aFVENCIMIENTO,\n"
			+ "       TP.TASA             aTASA\n"
			+ "  from TPERSONA        P,\n"
			+ "       TCUENTASPERSONA C,\n"
			+ "       TCUENTA         CC,\n"
			+ "       TCUENTAPLAZO    TP,\n"
			+ "       TPRODUCTO       PROD\n"
			+ " where P.CPERSONA = ?\n"
			+ "   and C.CPERSONA_COMPANIA = 2\n"
			+ "   and CC.CPERSONA_COMPANIA = C.CPERSONA_COMPANIA\n"
			+ "   and CC.CCUENTA = C.CCUENTA\n"
			+ "   and CC.CSUBSISTEMA IN ('05')\n"
			+ "   and P.CPERSONA = C.CPERSONA\n"
			+ "   and CC.CESTATUSCUENTA in ('002')\n"
			+ "   and TP.CCUENTA = C.CCUENTA\n"
			+ "   and TP.CCUENTA = CC.CCUENTA\n"
			+ "   and PROD.CPRODUCTO = CC.CPRODUCTO\n"
			+ "   and PROD.CSUBSISTEMA = CC.CSUBSISTEMA\n"
			+ "   and PROD.CGRUPOPRODUCTO = CC.CGRUPOPRODUCTO\n"
			+ "   and PROD.CIDIOMA = 'ES'\n"
			+ "   and TP.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and P.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and PROD.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and C.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and CC.FHASTA = to_timestamp('2999/12/31', 'YYYY-MM-DD')\n"
			+ "   and CC.NIVELSEGURIDAD <= 10\n" + " order by C.CCUENTA DESC";

	@Override
	public boolean process() {

		try {

			// The cast requires convertObject to return an Integer; if it yields null, the first
			// get method throws NullPointerException when setInt unboxes it, and process reports
			// that through its catch block.
			Integer cpersona = (Integer) BeanManager.convertObject(this.detail
					.findFieldByName("CPERSONA").getValue(), Integer.class);

			DataSource ds = (DataSource) new InitialContext()
					.lookup("jdbc/VEGA");
			// One connection serves all three queries; the finally block releases it whether they
			// succeed or throw, before any response is built.
			Connection con = ds.getConnection();
			try {

				// Each table is added as soon as its query finishes, so if a later query throws,
				// the earlier tables stay on the detail while the response becomes the error one.
				Table tactivos = getInfActivos(cpersona, con);
				this.detail.addTable(tactivos);

				Table tpasivos = getInfPasivos(cpersona, con);
				this.detail.addTable(tpasivos);

				Table tplazofijo = getInfPlazoFijo(cpersona, con);
				this.detail.addTable(tplazofijo);

			} finally {
				con.close();
			}

			// Code "0" with the fixed message is set only after all three tables were added and
			// the connection was closed.
			GeneralResponse generalResponse = new GeneralResponse("0");
			generalResponse.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
			this.detail.setResponse(generalResponse);

			return true;

		} catch (Exception e) {
			// The error is printed to standard error and converted into a response for language
			// "es"; returning false signals failure while the detail still carries that response.
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;

		}
	}

	/**
	 * Runs SQL_INF_ACTIVOS on a connection the caller opened and still owns; columns are read by
	 * position, so reordering the select list changes which value lands in each field.
	 */
	public Table getInfActivos(Integer cpersona, Connection connect)
			throws Exception {

		Table tabla = new Table("TACTIVOS", "tactivos");
		PreparedStatement ps = null;

		ps = connect.prepareStatement(SQL_INF_ACTIVOS);
		ps.setInt(1, cpersona);
		ResultSet rs = ps.executeQuery();
		int count = 0;

		while (rs.next()) {
			// Record numbers follow result order from zero: three accounts give records 0, 1 and
			// 2.
			Record record = new Record(count);
			Field fcuenta = new Field("CUENTA", (String) BeanManager
					.convertObject(rs.getString(1), String.class));
			record.addField(fcuenta);

			// Concatenating with "" passes the column text to the BigDecimal constructor, so
			// "1250.50" becomes 1250.50; the nvl in the query guarantees a number here.
			Field fsaldoscontable = new Field("SALDOCONTABLE", new BigDecimal(
					"" + rs.getString(2)));
			record.addField(fsaldoscontable);

			Field fsaldodisponible = new Field("SALDODISPONIBLE",
					new BigDecimal("" + rs.getString(3)));
			record.addField(fsaldodisponible);

			tabla.addRecord(record);
			count++;
		}

		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

		return tabla;

	}

	/**
	 * Same pattern as getInfActivos over SQL_INF_PASIVOS, producing CUENTA, SALDOVENCIDO and
	 * CAPITALORIGINAL per loan account.
	 */
	public Table getInfPasivos(Integer cpersona, Connection connect)
			throws Exception {

		Table tabla = new Table("TPASIVOS", "tpasivos");
		PreparedStatement ps = null;

		ps = connect.prepareStatement(SQL_INF_PASIVOS);
		ps.setInt(1, cpersona);
		ResultSet rs = ps.executeQuery();
		int count = 0;

		while (rs.next()) {
			Record record = new Record(count);
			Field fcuenta = new Field("CUENTA", (String) BeanManager
					.convertObject(rs.getString(1), String.class));
			record.addField(fcuenta);

			// The overdue sum goes through BeanManager.convertObject rather than the BigDecimal
			// constructor used for the other amounts.
			Field fsaldovencido = new Field("SALDOVENCIDO",
					(BigDecimal) BeanManager.convertObject(rs.getString(2),
							BigDecimal.class));
			record.addField(fsaldovencido);

			// If the loan amount subquery finds nothing, getString returns null and "" + null is
			// the text "null", which the BigDecimal constructor rejects with
			// NumberFormatException, failing the whole process call.
			Field fcapitaloriginal = new Field("CAPITALORIGINAL",
					new BigDecimal("" + rs.getString(3)));
			record.addField(fcapitaloriginal);

			tabla.addRecord(record);
			count++;
		}

		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

		return tabla;

	}

	/**
	 * Reads SQL_INF_PLAZO_FIJO into TPLAZOFIJO with CUENTA, CAPITAL, FVENCIMIENTO and TASA; the
	 * maturity date is converted from its string form to java.sql.Date by BeanManager.
	 */
	public Table getInfPlazoFijo(Integer cpersona, Connection connect)
			throws Exception {

		Table tabla = new Table("TPLAZOFIJO", "tplazofijo");
		PreparedStatement ps = null;

		ps = connect.prepareStatement(SQL_INF_PLAZO_FIJO);
		ps.setInt(1, cpersona);
		ResultSet rs = ps.executeQuery();
		int count = 0;

		while (rs.next()) {
			Record record = new Record(count);
			Field fcuenta = new Field("CUENTA", (String) BeanManager
					.convertObject(rs.getString(1), String.class));
			record.addField(fcuenta);

			Field fcapital = new Field("CAPITAL", new BigDecimal(""
					+ rs.getString(2)));
			record.addField(fcapital);

			Field fvencimiento = new Field("FVENCIMIENTO",
					(Date) BeanManager.convertObject(rs.getString(3),
							Date.class));
			record.addField(fvencimiento);

			Field ftasa = new Field("TASA", new BigDecimal(""
					+ rs.getString(4)));
			record.addField(ftasa);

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
