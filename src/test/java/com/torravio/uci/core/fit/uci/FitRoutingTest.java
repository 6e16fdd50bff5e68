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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import org.junit.Test;

/** Handlers that route the request to FIT. */
public class FitRoutingTest {

    /**
     * Extra field pairs go into the header; every request carries one financial record with
     * CONCEPTO "PAGO".
     */
    private static Detail financial(String pTransaction, String... pFields) throws Exception {
        Detail d = request("04", pTransaction, pFields);
        table(d, "FINANCIERO", true, record("CODIGO", "1", "CUENTA", "0012345678", "VALOR", "10.00", "CONCEPTO", "PAGO"));
        return d;
    }

    @Test
    public void route2FitSendsTheRequestToFitAndAnswersItsResponse() throws Exception {
        int mark = mark();
        Detail request = financial("6101");
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertEquals(request.getMessageid(), atFit(mark, "04", "6101").getMessageid());
    }

    @Test
    public void route2FitSendsTheCurrentDetailOnlyForThePinpadTransaction() throws Exception {
        // a handler before Route2Fit changes the detail: FIT gets the change only in the pin-pad case
        sql("INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE,"
                + " SUCITRANSACCION, ACTIVADO, MANEJADOR) SELECT 2, '04', X, '01', 'MAN', 0, '1',"
                + " 'com.torravio.uci.core.fit.uci.SetConcept' FROM (SELECT '9001' X FROM DUAL UNION ALL SELECT '6199' FROM DUAL)");
        sql("INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE,"
                + " SUCITRANSACCION, ACTIVADO, MANEJADOR) VALUES (2, '04', '6199', '01', 'MAN', 1, '1',"
                + " 'com.torravio.uci.core.fit.uci.Route2Fit')");
        int mark = mark();
        UciTestSupport.send(financial("9001", "CONC", "PINPAD"));
        UciTestSupport.send(financial("6199", "CONC", "OTRO"));
        // For 9001 FIT sees the concept SetConcept wrote; for 6199 it gets the request as
        // received, still "PAGO".
        assertEquals("PINPAD", atFit(mark, "04", "9001").findTableByName("FINANCIERO").getRecords().get(0).getValue("CONCEPTO"));
        assertEquals("PAGO", atFit(mark, "04", "6199").findTableByName("FINANCIERO").getRecords().get(0).getValue("CONCEPTO"));
    }

    @Test
    public void route2FitSkipsRequestsAlreadyAuthorized() throws Exception {
        int mark = mark();
        Detail answer = UciTestSupport.send(financial("6101", "AUTORIZA", "1"));
        assertEquals("0", answer.getResponse().getCode());
        // Already authorized: answered "0" without FIT receiving anything.
        assertNull(atFit(mark, "04", "6101"));
    }

    @Test
    public void callApplicationNumberAddsTheNumberFitGives() throws Exception {
        int mark = mark();
        Detail first = UciTestSupport.send(request("04", "6112"));
        Detail second = UciTestSupport.send(request("04", "6112"));
        assertEquals("0", first.getResponse().getCode());
        assertNotNull(field(first, "CSOLICITUD"));
        // Each call gets a new number from FIT.
        assertNotEquals(field(first, "CSOLICITUD"), field(second, "CSOLICITUD"));
        assertEquals("0", field(first, "GENERANUMEROSOLICITUD"));
        // The number request 06 9004 goes under a message id of its own, not the caller's.
        assertNotEquals(first.getMessageid(), atFit(mark, "06", "9004").getMessageid());
    }

    @Test
    public void pinIsValidatedInFitOnlyForTheBanksOwnCards() throws Exception {
        int mark = mark();
        Detail answer = UciTestSupport.send(financial("6109", "TARJETA", "4213000011112222"));
        assertEquals("0", answer.getResponse().getCode());
        // The PIN check goes out as a consultation whose FINANCIERO table is not financial, ahead
        // of the 6109 itself.
        Detail pin = atFit(mark, "01", "9002");
        assertEquals("CON", pin.getType());
        assertFalse(pin.findTableByName("FINANCIERO").isFinancial());
        assertNotNull(atFit(mark, "04", "6109"));

        mark = mark();
        UciTestSupport.send(financial("6109", "TARJETA", "5555000011112222"));
        // A card starting 5555 skips the PIN check but is still routed.
        assertNull(atFit(mark, "01", "9002"));
        assertNotNull(atFit(mark, "04", "6109"));
    }

    @Test
    public void authorizationIsSentUnderTheAuthorizedTransaction() throws Exception {
        int mark = mark();
        UciTestSupport.send(financial("6105", "_AUTHORIZE_", "001", "CSUBSISTEMA", "04", "CTRANSACCION", "6001",
                "VERSIONTRANSACCION", "01"));
        // The message goes out under the authorized 04 6001, while its CTRANSACCION field holds
        // the authorizing 6105.
        Detail sent = atFit(mark, "04", "6001");
        assertEquals("6105", field(sent, "CTRANSACCION"));
        assertFalse(sent.findTableByName("FINANCIERO").isFinancial());
    }

    @Test
    public void loginPutsTheOfficeBankingUsersCard() throws Exception {
        Detail answer = UciTestSupport.send(request("04", "6111", "RUC", "0990012345001"));
        // The card answered is the one that passes the PIN check above.
        assertEquals("4213000011112222", field(answer, "TARJETA"));
    }
}
