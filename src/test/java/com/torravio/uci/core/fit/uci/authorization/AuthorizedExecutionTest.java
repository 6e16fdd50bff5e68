/*
 * Exercises the authorized-execution chains by storing pending rule rows with
 * AuthorizationRows.storePending and sending transaction 2012 or 2013 for that message through
 * UciTestSupport.send. The tests then read each rule row back with row(msg, rule), as status at
 * index 0, result code at 1, result text at 2 and new message id at 3. With 2012 the row is final
 * when send returns. With 2013 the answer comes back first and a background thread writes the
 * result later, so awaitResult polls the row. The in-line success case also reads the stored
 * result back through 2014 and passes it to ReturnResponseAutorization.
 */
package com.torravio.uci.core.fit.uci.authorization;

import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.execute;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.newMessage;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.query;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.request;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.row;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.storePending;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.util.List;

import org.junit.Test;

/** Chains 00/2012 (in line) and 00/2013 (background): execute an authorized transaction on request; 00/2014 reads its result. */
public class AuthorizedExecutionTest {

    /**
     * Sends a request for the given chain against rule 1 of the message, naming the stored
     * transaction and passing "AUT" as the last argument; callers check the answer's response
     * code.
     */
    private static Detail executeOnRequest(String pUciTransaction, String pMessage, String pTransaction) throws Exception {
        return UciTestSupport.send(request(pUciTransaction, pMessage, 1, pTransaction, "AUT"));
    }

    /** The row once the background thread wrote its result (cresultado), at most 10 s. */
    private static Object[] awaitResult(String pMessage) throws Exception {
        // Checks index 1 of rule 1's row every 100 ms, up to 100 times, and stops as soon as it is
        // non-null. The row is then read once more, so after a timeout the caller still gets the
        // latest values, with index 1 possibly still null.
        for (int i = 0; i < 100 && row(pMessage, 1)[1] == null; i++) {
            Thread.sleep(100);
        }
        return row(pMessage, 1);
    }

    @Test
    public void inLineExecutionMarksEveryRuleExecutedAndMovesReceipts() throws Exception {
        String msg = newMessage();
        // Two rules of the same message let the test check that one in-line execution marks every
        // rule.
        storePending(msg, 1, "6011", "USD", "AUT");
        storePending(msg, 2, "6011", "USD", "AUT");
        // A notification without FPROCESO and a receipt filed under the original message number;
        // after execution FPROCESO must be set and the receipt must sit under the new id.
        execute("INSERT INTO TUSUARIONOTIFICACIONES (CPERSONA_COMPANIA, CUSUARIO, FNOTIFICACION, NUMEROMENSAJE) VALUES (2, 'USUARIO1', CURRENT_TIMESTAMP, ?1)", msg);
        execute("INSERT INTO TRECIBOMOVIMIENTOS VALUES (?1, 1, 'RECIBO_PAGO', 'D', 2)", msg);

        Detail answer = executeOnRequest("2012", msg, "6011");

        assertEquals("0", answer.getResponse().getCode());
        for (int rule = 1; rule <= 2; rule++) {
            Object[] row = row(msg, rule);
            assertEquals("EJE", row[0]);
            assertEquals("0", row[1]);
            assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", row[2]);
            assertNotNull(row[3]);
        }
        // Both rules share one execution, so rule 1's new id is the one the receipts must carry.
        String newId = (String) row(msg, 1)[3];
        assertNotNull(value("SELECT FPROCESO FROM TUSUARIONOTIFICACIONES WHERE NUMEROMENSAJE = ?1", msg));
        // Querying both the old and the new number makes a receipt left behind or copied show up
        // as a size other than 1.
        List<Object[]> receipts = query("SELECT NUMEROMENSAJE, SRECIBOMOVIMIENTO, RECIBO, COPIAS FROM TRECIBOMOVIMIENTOS WHERE NUMEROMENSAJE IN (?1, ?2)", msg, newId);
        assertEquals(1, receipts.size());
        assertEquals(newId, receipts.get(0)[0]);
        assertEquals("RECIBO_PAGO", receipts.get(0)[2]);

        // 00/2014 returns the stored result of the authorization
        Detail result = UciTestSupport.detail("00", "2014", "01", "MAN");
        result.findFieldByNameCreate("MENSAJE").setValue(msg);
        // two rule rows: the first result is returned
        result = UciTestSupport.send(result);
        assertEquals("0", result.getResponse().getCode());
        assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", result.findFieldByName("RESULTADO").getValue());
        // the lookup that succeeds lets the chain go on
        ReturnResponseAutorization handler = new ReturnResponseAutorization();
        handler.setDetail(result);
        assertTrue(handler.process());
    }

    @Test
    public void failedInLineExecutionIsMarkedEejWithItsCleanedText() throws Exception {
        String msg = newMessage();
        // JPY with 6010 makes the execution fail with AUT011.
        storePending(msg, 1, "6010", "JPY", "AUT");

        Detail answer = executeOnRequest("2012", msg, "6010");

        assertEquals("AUT011", answer.getResponse().getCode());
        Object[] row = row(msg, 1);
        assertEquals("EEJ", row[0]);
        assertEquals("AUT011", row[1]);
        // The stored text is only checked for containment, and it is passed as the assertion
        // message so a failure shows what was stored.
        assertTrue((String) row[2], ((String) row[2]).contains("TIPO DE CAMBIO LIBRE NO DEFINIDO"));
        // Nothing ran, so no new message id is recorded.
        assertNull(row[3]);
    }

    @Test
    public void backgroundExecutionAnswersAtOnceAndWritesTheResultLater() throws Exception {
        String msg = newMessage();
        storePending(msg, 1, "6011", "USD", "AUT");

        Detail answer = executeOnRequest("2013", msg, "6011");

        assertEquals("0", answer.getResponse().getCode());
        Object[] row = awaitResult(msg);
        assertEquals("0", row[1]);
        assertNotNull(row[3]);
        // The background execution runs under a new message id, not the original number.
        assertNotEquals(msg, row[3]);
        // the background execution records the result and leaves the authorization status as it was
        assertEquals("AUT", row[0]);
    }

    @Test
    public void failedBackgroundExecutionStoresCodeAndText() throws Exception {
        String msg = newMessage();
        storePending(msg, 1, "6010", "JPY", "AUT");

        // Even a failing background execution answers "0" at once; the failure appears only in the
        // row.
        assertEquals("0", executeOnRequest("2013", msg, "6010").getResponse().getCode());

        Object[] row = awaitResult(msg);
        assertEquals("AUT011", row[1]);
        // String.valueOf turns a null text into "null", so the assertion fails instead of
        // throwing.
        assertTrue(String.valueOf(row[2]), String.valueOf(row[2]).contains("TIPO DE CAMBIO LIBRE NO DEFINIDO"));
    }

    @Test
    public void backgroundExecutionThatCannotBeSentRecordsTheError() throws Exception {
        String msg = newMessage();
        // 04 6003 goes by the route PC/RUTA1, whose destination FIT/FIT1 is off line
        storePending(msg, 1, "6003", "USD", "AUT");
        // Taking the device off line makes the send fail. The finally block puts it back on line
        // so later tests that use this route are not affected.
        execute("UPDATE TDEVICE SET ENLINEA = '0' WHERE CCANAL = 'FIT' AND CDISPOSITIVO = 'FIT1'");
        try {
            assertEquals("0", executeOnRequest("2013", msg, "6003").getResponse().getCode());
            Object[] row = awaitResult(msg);
            assertNotNull(row[1]);
            // Only a non-null, non-zero code is required; the exact error code is not fixed here.
            assertNotEquals("0", row[1]);
        } finally {
            execute("UPDATE TDEVICE SET ENLINEA = '1' WHERE CCANAL = 'FIT' AND CDISPOSITIVO = 'FIT1'");
        }
    }

    @Test
    public void backgroundExecutionOfAMissingTransactionIsAnError() throws Exception {
        // Nothing was stored for this fresh message, so 2013 refuses in its direct answer rather
        // than later in the row.
        Detail answer = executeOnRequest("2013", newMessage(), "6011");

        assertNotEquals("0", answer.getResponse().getCode());
    }
}
