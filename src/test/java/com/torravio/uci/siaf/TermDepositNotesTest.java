/*
 * Checks the notes SIAF receives for term deposits. A disbursement sends a credit note and a
 * payment sends a charge, each checked through the newest frame. The 04 6041 batch sends one
 * credit note per due account. The batch also records SIAF's result per term account in
 * Taccountingdateaccount, read back with a Hibernate query.
 */
package com.torravio.uci.siaf;

import static com.torravio.uci.siaf.SiafSupport.detail;
import static com.torravio.uci.siaf.SiafSupport.field;
import static org.junit.Assert.assertEquals;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.stubs.Siaf;
import com.torravio.uci.UciTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TermDepositNotesTest {

    @Test
    public void termDepositDisbursementAndPaymentSendTheirNotes() throws Exception {
        // desembolso (05 3011): nota de abono a la cuenta de credito por el monto del plazo
        Detail answer = UciTestSupport.send(detail("05", "3011", "MAN", field("CCUENTA", "2200000001")));
        assertEquals(answer.getResponse().getUserMessage(), "0", answer.getResponse().getCode());
        // Characters 40 to 68 hold the SIAF transaction, the account and the 15-character value:
        // 3020 for the credit note, 3030 for the charge.
        assertEquals("3020" + "1100000009" + "000000000250.00", SiafRoutingTest.lastFrame().substring(40, 69));
        // pago (05 6500): nota de cargo a la cuenta de debito
        answer = UciTestSupport.send(detail("05", "6500", "MAN", field("CCUENTA", "2200000002")));
        assertEquals(answer.getResponse().getUserMessage(), "0", answer.getResponse().getCode());
        assertEquals("3030" + "1100000010" + "000000000080.00", SiafRoutingTest.lastFrame().substring(40, 69));
    }

    @Test
    public void batchSendsOneCreditNotePerAccountDueToday() throws Exception {
        Detail request = detail("04", "6041", "MAN", "");
        int frames = Siaf.RECEIVED.size();
        Detail answer = UciTestSupport.send(request);
        // The batch answers 99999 instead of 0 and keeps the request's message id.
        assertEquals("99999", answer.getResponse().getCode());
        assertEquals(request.getMessageid(), answer.getMessageid());
        List<String> notes = new ArrayList<String>();
        // Only frames that arrived during this send are taken, and sorting them removes any
        // dependence on the order accounts were processed.
        for (String frame : Siaf.RECEIVED.subList(frames, Siaf.RECEIVED.size())) {
            notes.add(frame.substring(40, 69));
        }
        notes.sort(null);
        assertEquals("[3020" + "1100000009" + "000000000250.00, 3020" + "1100000011" + "000000000075.50]", notes.toString());
        // SIAF's answer is recorded per term account
        UtilHB util = new UtilHB("select t.pk.ccuenta || '/' || t.cresultado from com.torravio.hb.persistence.acco.Taccountingdateaccount t"
                + " where t.ccodigoprocesar = 'PAYMENT_SIAF' order by t.pk.ccuenta");
        // Each term account sent a note has a PAYMENT_SIAF row with result 0; the query
        // concatenates account and result as account/result.
        assertEquals("[2200000001/0, 2200000003/0]", util.getList().toString());
        Helper.closeSession();
        // a second run updates those rows
        assertEquals("99999", UciTestSupport.send(detail("04", "6041", "MAN", "")).getResponse().getCode());
    }
}
