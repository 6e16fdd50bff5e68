package com.torravio.uci.core.fit.uci;

import static com.torravio.uci.core.fit.uci.Requests.atFit;
import static com.torravio.uci.core.fit.uci.Requests.field;
import static com.torravio.uci.core.fit.uci.Requests.mark;
import static com.torravio.uci.core.fit.uci.Requests.record;
import static com.torravio.uci.core.fit.uci.Requests.request;
import static com.torravio.uci.core.fit.uci.Requests.sql;
import static com.torravio.uci.core.fit.uci.Requests.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.uci.UciTestSupport;

import java.util.Calendar;

import org.junit.Test;

/** Local shaping and checks of the Detail. */
public class LocalShapingTest {

    @Test
    public void scheduleOutsideTheRolesHoursIsRefused() throws Exception {
        // role 3 may work today only in a window far from now
        Calendar now = Calendar.getInstance();
        // The window lies on the other half of the day: before noon 13:00-23:59, otherwise
        // 00:00-10:59.
        String hours = now.get(Calendar.HOUR_OF_DAY) < 12 ? "'1300', '2359'" : "'0000', '1059'";
        // DIASEMANA takes Calendar's numbering, Sunday = 1.
        sql("INSERT INTO TSCHEDULEROLE (CPERSONA_COMPANIA, CROL, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, DIASEMANA,"
                + " FHASTA, HORADESDE, HORAHASTA) VALUES (2, 3, '04', '6125', '01', " + now.get(Calendar.DAY_OF_WEEK)
                + ", TIMESTAMP '2999-12-31 00:00:00', " + hours + ")");
        int mark = mark();
        Detail refused = request("04", "6125");
        refused.setRole(3);
        refused = UciTestSupport.send(refused);
        assertEquals("GEN037", refused.getResponse().getCode());
        // A refused request comes back as a consultation and never reaches FIT.
        assertEquals("CON", refused.getType());
        assertNull(atFit(mark, "04", "6125"));

        Detail allowed = request("04", "6125");
        // Role 1 has no schedule row here and goes through.
        allowed.setRole(1);
        assertEquals("0", UciTestSupport.send(allowed).getResponse().getCode());
        assertNotNull(atFit(mark, "04", "6125"));
    }

    @Test
    public void amountIsConvertedWhenTheAccountsCurrenciesDiffer() throws Exception {
        Detail toUsd = request("04", "6123");
        // The second record only gives the target currency; 11.34 / 10.5 = 1.08, and the reverse
        // divides by the same factor back to 10.5.
        table(toUsd, "FINANCIERO", true, record("MONEDACUENTA", "EUR", "VALOR", "10.5"), record("MONEDACUENTA", "USD"));
        toUsd = UciTestSupport.send(toUsd);
        assertEquals("11.34", toUsd.findTableByName("FINANCIERO").findRecordByNumber(0).getValue("VALOR"));

        Detail toEur = request("04", "6123");
        table(toEur, "FINANCIERO", true, record("MONEDACUENTA", "USD", "VALOR", "11.34"), record("MONEDACUENTA", "EUR"));
        toEur = UciTestSupport.send(toEur);
        assertEquals("10.5", toEur.findTableByName("FINANCIERO").findRecordByNumber(0).getValue("VALOR"));
    }

    @Test
    public void exchangeOperationComesFromTheCurrenciesAndTheTransaction() throws Exception {
        // 04/3001 is an origin transaction: a foreign movement into a local account is a buy ("O")
        Detail buy = UciTestSupport.send(request("04", "6124", "MONEDACUENTA", "USD", "MONEDAMOVIMIENTO", "EUR",
                "SUBSISTEMA", "04", "TRANSACCION", "3001", "VERSION", "01"));
        assertEquals("O", field(buy, "OPERACION"));
        // 04/3002 is a destination transaction: a local movement into a foreign account is a sale ("D")
        Detail sale = UciTestSupport.send(request("04", "6124", "MONEDACUENTA", "USD", "MONEDAMOVIMIENTO", "EUR",
                "SUBSISTEMA", "04", "TRANSACCION", "3002", "VERSION", "01"));
        assertEquals("D", field(sale, "OPERACION"));
        // A given ORIGENDESTINO is used as the operation, and the account currency fills the
        // missing movement currency.
        Detail given = UciTestSupport.send(request("04", "6124", "MONEDACUENTA", "USD", "MONEDAMOVIMIENTO", null,
                "ORIGENDESTINO", "D"));
        assertEquals("D", field(given, "OPERACION"));
        assertEquals("USD", field(given, "MONEDAMOVIMIENTO"));
        // no movement currency and no origin/destination: the account currency is the movement's too
        Detail local = UciTestSupport.send(request("04", "6124", "MONEDACUENTA", "USD", "MONEDAMOVIMIENTO", null,
                "SUBSISTEMA", "04", "TRANSACCION", "3001", "VERSION", "01"));
        assertEquals("0", local.getResponse().getCode());
        // The operation is left empty, not absent.
        assertEquals("", field(local, "OPERACION"));
        assertEquals("USD", field(local, "MONEDAMOVIMIENTO"));
    }

    @Test
    public void modifiedApplicationLosesItsPendingAuthorizations() throws Exception {
        sql("INSERT INTO TAUTORIZACIONESTRANSACCION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, CSOLICITUD)"
                + " VALUES ('SOL7001', 1, TIMESTAMP '2999-12-31 00:00:00', '7001')");
        // Creating the application (no old value) keeps its pending authorization.
        Detail created = request("04", "6126", "CSOLICITUD", "7001");
        table(created, "SOLICITUD", false, record("CSOLICITUD", "7001"));
        assertEquals("0", UciTestSupport.send(created).getResponse().getCode());
        // A request without CSOLICITUD leaves the row alone.
        Detail other = request("04", "6126");
        assertEquals("0", UciTestSupport.send(other).getResponse().getCode());
        assertEquals(1L, ((Number) sql("SELECT COUNT(*) FROM TAUTORIZACIONESTRANSACCION WHERE CSOLICITUD = '7001'")).longValue());

        Detail modified = request("04", "6126", "CSOLICITUD", "7001");
        Record r = record("CSOLICITUD", "7001");
        // An old value marks the application as modified, which removes its pending
        // authorizations.
        r.getFields().get(0).setOldValue("7001");
        table(modified, "SOLICITUD", false, r);
        assertEquals("0", UciTestSupport.send(modified).getResponse().getCode());
        assertEquals(0L, ((Number) sql("SELECT COUNT(*) FROM TAUTORIZACIONESTRANSACCION WHERE CSOLICITUD = '7001'")).longValue());
    }

    @Test
    public void finalDetailIsTheRequestWithTheOutputFields() throws Exception {
        Detail request = request("04", "6122");
        table(request, "FINANCIERO", true, record("VALOR", "10.50"), record("VALOR", "5"));
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        // 10.50 + 5 = 15.50, kept at two decimals.
        assertEquals("15.50", field(answer, "SAL_TOTAL"));
        // The internal _REAL_MSG field is not copied into the final answer.
        assertNull(answer.findFieldByName("_REAL_MSG"));
    }

    @Test
    public void detailIsShapedBeforeItLeaves() throws Exception {
        int mark = mark();
        Detail disabled = request("04", "6120");
        table(disabled, "FINANCIERO", true, record("VALOR", "1"));
        UciTestSupport.send(disabled);
        // 6120 clears the financial flag before FIT sees the table.
        assertFalse(atFit(mark, "04", "6120").findTableByName("FINANCIERO").isFinancial());

        Detail concept = request("04", "6121", "CONC", "LUZ");
        table(concept, "FINANCIERO", true, record("VALOR", "1", "CONCEPTO", "PAGO"));
        concept = UciTestSupport.send(concept);
        // The header CONC overrides the record's CONCEPTO.
        assertEquals("LUZ", concept.findTableByName("FINANCIERO").findRecordByNumber(0).getValue("CONCEPTO"));

        Detail receipts = request("04", "6127", "MENSAJERECIBO", "M2");
        // Only the row whose message number matches MENSAJERECIBO must remain; the table is found
        // again by its alias.
        table(receipts, "TUCITRANSACCIONESDIA", false, record("TRECIBOMOVIMIENTOS:NUMEROMENSAJE", "M1"),
                record("TRECIBOMOVIMIENTOS:NUMEROMENSAJE", "M2")).setAlias("ucitransaccionesdia");
        receipts = UciTestSupport.send(receipts);
        assertEquals(1, receipts.findTableByAlias("ucitransaccionesdia").getRecordCount());
        assertEquals("M2", receipts.findTableByAlias("ucitransaccionesdia").getRecords().get(0).getValue("TRECIBOMOVIMIENTOS:NUMEROMENSAJE"));
    }
}
