/*
 * Drives chain 2011 decisions. decide builds a 2011 request for one rule, sets the deciding user,
 * complementary ACEPTADO/NEGADO flags and an amount, and sends it. Effects are checked three ways:
 * the rule row's status and result, the messages FIT received for that message number, and the
 * notification text left for USUARIO1. Decisions by SUPERVISOR1 end in AUT or NEG. An authorizer
 * inserted with both final flags at '0' leaves the partial statuses AND and NND instead. Whether
 * an authorized transaction is re-executed depends on the transaction: 6010 is re-executed and
 * 6011 is not.
 */
package com.torravio.uci.core.fit.uci.authorization;

import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.FHASTA;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.execute;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.newMessage;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.row;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.storePending;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Chain 00/2011: authorize or deny a stored transaction, then execute it when the rules say so. */
public class AuthorizerTransactionTest {

    /**
     * Defaults the amount to "1500", which the notification texts show as 1500.00.
     */
    private static Detail decide(String pMessage, int pRule, String pTransaction, String pAuthorizer, boolean pAccept)
            throws Exception {
        return decide(pMessage, pRule, pTransaction, pAuthorizer, pAccept, "1500");
    }

    private static Detail decide(String pMessage, int pRule, String pTransaction, String pAuthorizer, boolean pAccept,
            String pAmount) throws Exception {
        // Passes null where the execution tests pass "AUT".
        Detail d = AuthorizationRows.request("2011", pMessage, pRule, pTransaction, null);
        d.findFieldByNameCreate("USER").setValue(pAuthorizer);
        d.findFieldByNameCreate("ACEPTADO").setValue(pAccept ? "1" : "0");
        // NEGADO is always the opposite of ACEPTADO.
        d.findFieldByNameCreate("NEGADO").setValue(pAccept ? "0" : "1");
        d.findFieldByNameCreate("MONTO").setValue(pAmount);
        return UciTestSupport.send(d);
    }

    /** What the FIT stand-in received as the re-execution of the stored message. */
    private static List<Detail> executions(String pMessage) {
        // Holds the lock of the shared received list while filtering it into a new list. The
        // filter keeps only messages whose NUMMSJ is this message number and whose transaction
        // starts with "60", leaving out other traffic.
        synchronized (UciTestSupport.FIT.received) {
            return UciTestSupport.FIT.received.stream().filter(d -> d.findFieldByName("NUMMSJ") != null
                    && pMessage.equals(d.findFieldByName("NUMMSJ").getValue()) && d.getTransaction().startsWith("60"))
                    .collect(Collectors.toList());
        }
    }

    private static Object notification(String pMessage) {
        // Returns only USUARIO1's notification for the message, or null when none was written.
        return value("SELECT TEXTONOTIFICACION FROM TUSUARIONOTIFICACIONES WHERE NUMEROMENSAJE = ?1 AND CUSUARIO = 'USUARIO1'",
                pMessage);
    }

    @Test
    public void finalAuthorizationExecutesTheStoredTransaction() throws Exception {
        String msg = newMessage();
        storePending(msg, 1, "6010", "EUR", "SOL");

        Detail answer = decide(msg, 1, "6010", "SUPERVISOR1", true);

        assertEquals("0", answer.getResponse().getCode());
        Object[] row = row(msg, 1);
        assertEquals("AUT", row[0]);
        assertEquals("0", row[1]);
        // Index 4 holds the stored XML, which after authorization carries a SUPERVISOR field
        // naming the authorizer.
        assertTrue((String) row[4], ((String) row[4]).contains("name=\"SUPERVISOR\" value=\"SUPERVISOR1\""));
        List<Detail> executed = executions(msg);
        assertEquals(1, executed.size());
        // The re-executed message goes out under the new id recorded at index 3.
        assertEquals(row[3], executed.get(0).getMessageid());
        assertEquals("0", executed.get(0).findFieldByName("_NEEDAUT").getValue());
        assertEquals("1.0850", executed.get(0).findFieldByName("TIPO_CAMBIO_LIBRE").getValue());
        assertEquals("TRANSFERENCIA EN MONEDA EXTRANJERA POR EL IMPORTE DE 1500.00 HA SIDO AUTORIZADO", notification(msg));
    }

    @Test
    public void finalDenialIsNotExecuted() throws Exception {
        String msg = newMessage();
        storePending(msg, 1, "6010", "EUR", "SOL");

        Detail answer = decide(msg, 1, "6010", "SUPERVISOR1", false);

        assertEquals("0", answer.getResponse().getCode());
        Object[] row = row(msg, 1);
        assertEquals("NEG", row[0]);
        assertNull(row[3]);
        assertTrue(executions(msg).isEmpty());
        assertEquals("LA AUTORIZACION PARA TRANSFERENCIA EN MONEDA EXTRANJERA POR EL IMPORTE DE 1500.00 HA SIDO NEGADA",
                notification(msg));
    }

    @Test
    public void requesterCannotAuthorizeTheirOwnTransaction() throws Exception {
        String msg = newMessage();
        storePending(msg, 1, "6010", "EUR", "SOL");

        // USUARIO1 is the requester of the stored rows, and deciding as that same user is refused
        // with AUT006.
        assertEquals("AUT006", decide(msg, 1, "6010", "USUARIO1", true).getResponse().getCode());
        // The refused decision leaves the status at SOL.
        assertEquals("SOL", row(msg, 1)[0]);
    }

    @Test
    public void nonFinalAuthorizerLeavesAPartialStatusWithoutExecution() throws Exception {
        String msg = newMessage();
        // nanoTime gives a fresh user on each run, so this TAUTHORIZES insert cannot collide with
        // an existing row.
        String authorizer = "SUP" + System.nanoTime();
        execute("INSERT INTO TAUTHORIZES (CUSUARIO, FHASTA, AUTORIZACIONFINAL, NEGACIONFINAL) VALUES (?1, " + FHASTA + ", '0', '0')",
                authorizer);
        storePending(msg, 1, "6010", "EUR", "SOL");
        storePending(msg, 2, "6010", "EUR", "SOL");

        assertEquals("0", decide(msg, 1, "6010", authorizer, true).getResponse().getCode());
        assertEquals("0", decide(msg, 2, "6010", authorizer, false).getResponse().getCode());

        // A non-final accept gives AND and a non-final denial gives NND, with no execution and no
        // notification.
        assertEquals("AND", row(msg, 1)[0]);
        assertEquals("NND", row(msg, 2)[0]);
        assertTrue(executions(msg).isEmpty());
        assertNull(notification(msg));
    }

    @Test
    public void requesterIsNotifiedOnlyWhenEveryRuleIsAuthorized() throws Exception {
        String msg = newMessage();
        storePending(msg, 1, "6011", "USD", "SOL");
        storePending(msg, 2, "6011", "USD", "SOL");

        decide(msg, 1, "6011", "SUPERVISOR1", true);
        // After only one of two rules is authorized, no notification exists yet.
        assertNull(notification(msg));
        decide(msg, 2, "6011", "SUPERVISOR1", true);
        assertEquals("PAGO A PROVEEDORES POR EL IMPORTE DE 1500.00 HA SIDO AUTORIZADO", notification(msg));
        // 04 6011 is not executed on authorization
        assertTrue(executions(msg).isEmpty());
        // No result code is written, since nothing was executed.
        assertNull(row(msg, 2)[1]);
    }

    @Test
    public void authorizationWithoutAmountIsNotifiedWithoutIt() throws Exception {
        String msg = newMessage();
        storePending(msg, 1, "6011", "USD", "SOL");

        assertEquals("0", decide(msg, 1, "6011", "SUPERVISOR1", true, null).getResponse().getCode());
        assertEquals("AUT", row(msg, 1)[0]);
        // Without an amount, the "POR EL IMPORTE DE" part is left out of the text.
        assertEquals("PAGO A PROVEEDORES HA SIDO AUTORIZADO", notification(msg));
    }

    @Test
    public void userWithoutAuthorizerRowIsNotExecutedAutomatically() throws Exception {
        // No rows are stored for this fresh message, and the handler is called directly rather
        // than through the chain.
        Detail d = AuthorizationRows.request("2011", newMessage(), 1, "6010", null);
        d.findFieldByNameCreate("USER").setValue("USUARIO1");
        d.findFieldByNameCreate("ACEPTADO").setValue("1");
        VerifyAutomaticExecuteTransaction handler = new VerifyAutomaticExecuteTransaction();
        handler.setDetail(d);

        assertFalse(handler.process());
        // A false result with no response set means the handler stops the chain without an error
        // answer.
        assertNull(d.getResponse());
    }

    @Test
    public void failedAutomaticExecutionKeepsItsErrorCode() throws Exception {
        String msg = newMessage();
        // the FIT stand-in quotes no free rate for JPY: ChangeCurrencyAuthorization refuses the re-execution
        storePending(msg, 1, "6010", "JPY", "SOL");

        Detail answer = decide(msg, 1, "6010", "SUPERVISOR1", true);

        // The answer carries the re-execution's error code, and the status stays AUT although the
        // execution failed.
        assertEquals("AUT011", answer.getResponse().getCode());
        Object[] row = row(msg, 1);
        assertEquals("AUT", row[0]);
        assertEquals("AUT011", row[1]);
        assertNull(row[3]);
    }
}
