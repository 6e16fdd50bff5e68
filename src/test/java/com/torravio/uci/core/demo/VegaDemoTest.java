package com.torravio.uci.core.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.uci.UciTestSupport;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Test;

/** Manejadores demo sobre la base VEGA (jdbc/VEGA, filas de vega.sql: cliente 1001, fecha contable 2025-04-30). */
public class VegaDemoTest {

    /**
     * A null customer leaves CPERSONA out of the request entirely, which is the no-customer case
     * tested below.
     */
    private static Detail position(String pCpersona) throws Exception {
        Detail request = UciTestSupport.detail("04", "8302", "01", "CON");
        if (pCpersona != null) {
            request.findFieldByNameCreate("CPERSONA").setValue(pCpersona);
        }
        return UciTestSupport.send(request);
    }

    /**
     * compareTo ignores scale, so "6000" matches 6000.00 where BigDecimal.equals would not; going
     * through toString accepts any numeric or text value.
     */
    private static void assertAmount(String pExpected, Object pValue) {
        assertEquals(pExpected + " <> " + pValue, 0, new BigDecimal(pExpected).compareTo(new BigDecimal(pValue.toString())));
    }

    @Test
    public void loanDataComesFromThePendingInstallments() throws Exception {
        Detail request = UciTestSupport.detail("06", "8301", "01", "CON");
        request.findFieldByNameCreate("CCUENTA").setValue("0610000001");
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertEquals(1, answer.findTableByName("TSALDOSCOLOCACIONES").getRecordCount());
        Record loan = answer.findTableByName("TSALDOSCOLOCACIONES").getRecords().get(0);
        assertAmount("6000", loan.getValue("CAPITALORIGINAL"));
        assertEquals(180, loan.getValue("PLAZO"));
        assertEquals("2025-01-15", String.valueOf(loan.getValue("FECHAINICIO")));
        assertAmount("1035.29", loan.getValue("CUOTAMENSUAL"));
        assertAmount("4039.67", loan.getValue("SALDOALAFECHA"));
        assertAmount("994.89", loan.getValue("SALDOVENCIDO"));
        assertEquals("2025-04-15", String.valueOf(loan.getValue("PROXIMACUOTA")));

        // Only CCUENTA changes on the reused request; an account with no rows yields an empty
        // table.
        request.findFieldByName("CCUENTA").setValue("0699999999");
        assertEquals(0, UciTestSupport.send(request).findTableByName("TSALDOSCOLOCACIONES").getRecordCount());

        // prestamo pagado (vega.sql): sin cuotas pendientes
        request.findFieldByName("CCUENTA").setValue("0610000002");
        answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        // A paid loan still yields its row, with a monthly installment of zero rather than no
        // record.
        assertAmount("0", answer.findTableByName("TSALDOSCOLOCACIONES").getRecords().get(0).getValue("CUOTAMENSUAL"));
    }

    @Test
    public void failedQueriesGiveTheirConnectionBack() throws Exception {
        // cliente 1002 con un prestamo sin monto: ambas consultas fallan al leerlo
        try (Connection vega = ((DataSource) new InitialContext().lookup("jdbc/VEGA")).getConnection();
                Statement st = vega.createStatement()) {
            // A far-future FHASTA makes these rows the current ones.
            String until = ", TIMESTAMP '2999-12-31 00:00:00'";
            // MERGE instead of INSERT lets the test run again on a base that already holds these
            // rows.
            st.execute("MERGE INTO TPERSONA VALUES (1002" + until + ")");
            st.execute("MERGE INTO TCUENTASPERSONA VALUES (2, '0610000003', 1002" + until + ")");
            st.execute("MERGE INTO TCUENTA VALUES (2, '0610000003'" + until + ", '06', '01', '001', '004', 1)");
            // Only the key columns are given, so the amount stays null and reading it makes both
            // handlers fail.
            st.execute("MERGE INTO TCUENTACOLOCACIONES (CPERSONA_COMPANIA, CCUENTA, FHASTA) VALUES (2, '0610000003'" + until + ")");
            String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
            ResultSet rs = st.executeQuery(sessions);
            rs.next();
            // Counted while this test's own connection is open, so the later count differs only if
            // a handler keeps one.
            int open = rs.getInt(1);

            Detail loan = UciTestSupport.detail("06", "8301", "01", "CON");
            loan.findFieldByNameCreate("CCUENTA").setValue("0610000003");
            assertNotEquals("0", UciTestSupport.send(loan).getResponse().getCode());
            assertNotEquals("0", position("1002").getResponse().getCode());
            rs = st.executeQuery(sessions);
            rs.next();
            // An equal count means each failed query closed the connection it took.
            assertEquals(open, rs.getInt(1));
        }
    }

    @Test
    public void positionListsOnlyOpenAccountsBySubsystem() throws Exception {
        Detail answer = position("1001");
        assertEquals("0", answer.getResponse().getCode());
        assertEquals(1, answer.findTableByName("TACTIVOS").getRecordCount());
        Record saving = answer.findTableByName("TACTIVOS").getRecords().get(0);
        assertEquals("0410000001", saving.getValue("CUENTA"));
        assertAmount("1500.75", saving.getValue("SALDOCONTABLE"));
        assertAmount("1200.50", saving.getValue("SALDODISPONIBLE"));
        Record loan = answer.findTableByName("TPASIVOS").getRecords().get(0);
        assertEquals("0610000001", loan.getValue("CUENTA"));
        assertAmount("994.89", loan.getValue("SALDOVENCIDO"));
        assertAmount("6000", loan.getValue("CAPITALORIGINAL"));
        Record deposit = answer.findTableByName("TPLAZOFIJO").getRecords().get(0);
        assertEquals("0510000001", deposit.getValue("CUENTA"));
        assertAmount("10000", deposit.getValue("CAPITAL"));
        assertEquals("2025-09-30", String.valueOf(deposit.getValue("FVENCIMIENTO")));
        assertAmount("5.25", deposit.getValue("TASA"));
    }

    @Test
    public void customerWithoutAccountsGetsEmptyTablesAndNoCustomerAnError() throws Exception {
        Detail answer = position("2002");
        assertEquals("0", answer.getResponse().getCode());
        for (String table : new String[] {"TACTIVOS", "TPASIVOS", "TPLAZOFIJO"}) {
            assertEquals(0, answer.findTableByName(table).getRecordCount());
        }
        answer = position(null);
        assertNotEquals("0", answer.getResponse().getCode());
        // Without a customer the answer carries an error and no tables at all, not empty ones.
        assertEquals(0, answer.getTables().size());
    }
}
