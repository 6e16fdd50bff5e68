package com.torravio.uci.core.fit.uci;

import static com.torravio.uci.core.fit.uci.Requests.atFit;
import static com.torravio.uci.core.fit.uci.Requests.mark;
import static com.torravio.uci.core.fit.uci.Requests.record;
import static com.torravio.uci.core.fit.uci.Requests.request;
import static com.torravio.uci.core.fit.uci.Requests.sql;
import static com.torravio.uci.core.fit.uci.Requests.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import org.junit.Test;

/** Reversal of a transaction of the day (DayTransactionReverse). */
public class DayTransactionReverseTest {

    /**
     * Only the row with REVERSO "1" names the message to reverse; the "OTRO" row with "0" must be
     * ignored.
     */
    private static Detail reversal(String pMessageId) throws Exception {
        Detail d = request("04", "6140");
        table(d, "TUCITRANSACCIONESDIA", false, record("NUMEROMENSAJE", "OTRO", "REVERSO", "0"),
                record("NUMEROMENSAJE", pMessageId, "REVERSO", "1"));
        return d;
    }

    @Test
    public void storedMessageIsSentAgainAsReversal() throws Exception {
        Detail payment = request("04", "6001");
        table(payment, "FINANCIERO", true, record("CODIGO", "1", "CUENTA", "0012345678", "VALOR", "25.00", "MONEDACUENTA", "USD"));
        assertEquals("0", UciTestSupport.send(payment).getResponse().getCode());
        String id = payment.getMessageid();

        int mark = mark();
        Detail request = reversal(id);
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        // The mark limits the search to messages FIT received after it, so the earlier payment is
        // not matched.
        Detail reversed = atFit(mark, "04", "6001");
        assertEquals("1", reversed.getReverse());
        assertEquals(id, reversed.getMessageidreverse());
        // The resent message carries the reversal request's id and points to the original through
        // messageidreverse.
        assertEquals(request.getMessageid(), reversed.getMessageid());
        assertEquals(request.getMessageid(), sql("SELECT IDTRANSACCIONREVERSO FROM TROUTEDTRANSACTIONS WHERE IDTRANSACCION = '" + id + "'"));
        // The three flags are joined, so "111" means all three were set on the day row.
        assertEquals("111", sql("SELECT REVERSADA_DESTINO || REVERSADA_COPIA || REVERSO FROM TTRANSACTIONSBYDAY WHERE PK = '" + id + "'"));
    }

    @Test
    public void unknownMessageIsAnsweredWithAnError() throws Exception {
        Detail answer = UciTestSupport.send(reversal("NO-EXISTE"));
        assertEquals("UCIREV0", answer.getResponse().getCode());
    }

    @Test
    public void reversalWhoseDayRowCannotBeMarkedIsAnsweredWithAnError() throws Exception {
        // a consultation is routed but not kept among the transactions of the day
        Detail query = UciTestSupport.detail("04", "6001", "01", "CON");
        table(query, "FINANCIERO", true, record("CODIGO", "1", "CUENTA", "0012345678", "VALOR", "25.00", "MONEDACUENTA", "USD"));
        assertEquals("0", UciTestSupport.send(query).getResponse().getCode());
        // The consultation did reach FIT, so the error comes from failing to mark a day row, not
        // from routing.
        assertNotEquals("0", UciTestSupport.send(reversal(query.getMessageid())).getResponse().getCode());
    }
}
