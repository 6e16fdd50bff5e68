/*
 * Exercises chain 2015, which re-sends a routed payment according to the result code its
 * destination returned. storeRouted inserts a routed PC transaction under a fresh id with the
 * given destination result code. It stores a 6011 USD XML in which the account number is replaced
 * by that id, so executions can find the re-sent message in FIT's received list by CUENTA. Results
 * 0087 and 0024 lead to a new 6011 execution, while 0001 is refused with a non-zero code and sends
 * nothing.
 */
package com.torravio.uci.core.fit.uci.authorization;

import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.execute;
import static com.torravio.uci.core.fit.uci.authorization.AuthorizationRows.newMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Chain 00/2015 (RouteToExecuteOverdrawAuthorization): executes a payment SIAF refused for lack of funds. */
public class OverdrawExecutionTest {

    /** A routed payment of channel PC, stored with the SIAF result code. */
    private static String storeRouted(String pResult) {
        String id = newMessage();
        execute("INSERT INTO TROUTEDTRANSACTIONS (IDTRANSACCION, CCANAL, FREAL, CRESULTADO_DESTINO, TRAMA_DESTINO)"
                + " VALUES (?1, 'PC', CURRENT_TIMESTAMP, ?2, ?3)", id, pResult,
                AuthorizationRows.storedXml(id, "6011", "USD").replace("0012345678", id));
        return id;
    }

    /**
     * Sends a 2015 maintenance request naming the routed transaction in NUMEROMENSAJE.
     */
    private static Detail executeOverdraw(String pNumber) throws Exception {
        Detail d = UciTestSupport.detail("00", "2015", "01", "MAN");
        d.findFieldByNameCreate("NUMEROMENSAJE").setValue(pNumber);
        return UciTestSupport.send(d);
    }

    private static List<Detail> executions(String pId) {
        synchronized (UciTestSupport.FIT.received) {
            return UciTestSupport.FIT.received.stream().filter(d -> d.findFieldByName("CUENTA") != null
                    && pId.equals(d.findFieldByName("CUENTA").getValue())).collect(Collectors.toList());
        }
    }

    @Test
    public void refusedPaymentIsExecutedAgain() throws Exception {
        String id = storeRouted("0087");

        // The number is given with its channel prefix as "PC-" followed by the id.
        Detail answer = executeOverdraw("PC-" + id);

        assertEquals("0", answer.getResponse().getCode());
        List<Detail> executed = executions(id);
        assertEquals(1, executed.size());
        assertEquals("6011", executed.get(0).getTransaction());
        assertEquals("0", executed.get(0).findFieldByName("_NEEDAUT").getValue());
        // The re-sent payment has _NEEDAUT "0" and a message id different from the routed id.
        assertNotEquals(id, executed.get(0).getMessageid());
    }

    @Test
    public void onlyPaymentsRefusedForLackOfFundsAreExecuted() throws Exception {
        String other = storeRouted("0001");
        String insufficient = storeRouted("0024");

        // A refused number gets a non-zero code and nothing reaches FIT.
        assertNotEquals("0", executeOverdraw(other).getResponse().getCode());
        assertTrue(executions(other).isEmpty());
        // without the channel prefix the number is taken as it is
        assertEquals("0", executeOverdraw(insufficient).getResponse().getCode());
        assertEquals(1, executions(insufficient).size());
    }
}
