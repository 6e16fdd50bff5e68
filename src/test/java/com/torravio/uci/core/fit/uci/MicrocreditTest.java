/*
 * Tests how requests 06 0600 and 06 0610, each listing several persons, reach FIT as one request
 * per person (0601 and 0602), and how the answer reports the result. Each test marks FIT's
 * received count before sending and reads only the later entries of subsystem 06 and the split
 * transaction, so requests from other tests are ignored. A TreeSet sorts the collected
 * person/sequence pairs, so the checks do not depend on the order in which FIT got them.
 */
package com.torravio.uci.core.fit.uci;

import static com.torravio.uci.core.fit.uci.Requests.mark;
import static com.torravio.uci.core.fit.uci.Requests.record;
import static com.torravio.uci.core.fit.uci.Requests.request;
import static com.torravio.uci.core.fit.uci.Requests.table;
import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Microcredit fan-out, one request to FIT per person. */
public class MicrocreditTest {

    /**
     * Copies the matches while holding the received list's lock, so the entries from pMark on are
     * read as one view. Unlike Requests.atFit, it returns every match, not only the first.
     */
    private static List<Detail> atFit(int pMark, String pTransaction) {
        List<Detail> l = new ArrayList<Detail>();
        synchronized (UciTestSupport.FIT.received) {
            for (Detail d : UciTestSupport.FIT.received.subList(pMark, UciTestSupport.FIT.received.size())) {
                if ("06".equals(d.getSubsystem()) && pTransaction.equals(d.getTransaction())) {
                    l.add(d);
                }
            }
        }
        return l;
    }

    private static Detail group(String pTransaction) throws Exception {
        // Builds the part shared by both requests: a header SECUENCIA of 0 and one TSOLICITUD and
        // one TSOLICITUDCOLOCACIONES record with zero values. For 0601, each split request must
        // carry that person's values in these records.
        Detail d = request("06", pTransaction, "SECUENCIA", "0");
        table(d, "TSOLICITUD", false, record("CPERSONA_CLIENTE", "0", "SECUENCIA", "0"));
        table(d, "TSOLICITUDCOLOCACIONES", false, record("MONTOPRESTAMO", "0"));
        return d;
    }

    @Test
    public void oneApplicationIsCreatedPerPerson() throws Exception {
        Detail request = group("0600");
        table(request, "TSOLICITUDPERSONAS", false, record("CPERSONA", "11", "MONTO", "100.00", "SECUENCIA", "0"),
                record("CPERSONA", "12", "MONTO", "200.00", "SECUENCIA", "0"),
                record("CPERSONA", "13", "MONTO", "300.00", "SECUENCIA", "0"),
                record("CPERSONA", "14", "MONTO", "400.00", "SECUENCIA", "0"));
        int mark = mark();
        Detail answer = UciTestSupport.send(request);
        assertEquals("SOLICITUDES CREADAS.", answer.getResponse().getUserMessage());
        Set<String> sent = new TreeSet<String>();
        for (Detail d : atFit(mark, "0601")) {
            String person = (String) d.findTableByName("TSOLICITUD").findRecordByNumber(0).getValue("CPERSONA_CLIENTE");
            assertEquals(1, d.findTableByName("TSOLICITUDPERSONAS").getRecordCount());
            // The expected amount follows from the person: for person 12 the second digit is 2, so
            // MONTOPRESTAMO must be 200.00, which is the MONTO of that person's record.
            assertEquals(person.charAt(1) + "00.00",
                    d.findTableByName("TSOLICITUDCOLOCACIONES").findRecordByNumber(0).getValue("MONTOPRESTAMO"));
            sent.add(person + "/" + d.findTableByName("TSOLICITUDPERSONAS").getRecords().get(0).getValue("SECUENCIA"));
        }
        // Every person is sent with SECUENCIA 0, yet the split requests number them 1 to 4 in
        // request order, one person each.
        assertEquals("[11/1, 12/2, 13/3, 14/4]", sent.toString());
    }

    @Test
    public void requestsFitDidNotAnswerAreNotReportedAsCreated() throws Exception {
        Detail application = group("0600");
        table(application, "TSOLICITUDPERSONAS", false, record("CPERSONA", "11", "MONTO", "100.00", "SECUENCIA", "0"));
        Detail approval = group("0610");
        table(approval, "TSOLICITUDPERSONAS", false, record("CPERSONA", "11", "SECUENCIA", "1"));
        // With FIT closed, no split request is answered, so each reply counts its one person as
        // not created. The finally block makes FIT listen again so later tests still reach it.
        UciTestSupport.FIT.close();
        try {
            assertEquals("SOLICITUDES NO CREADAS: 1", UciTestSupport.send(application).getResponse().getUserMessage());
            assertEquals("CUENTAS NO CREADAS: 1", UciTestSupport.send(approval).getResponse().getUserMessage());
        } finally {
            UciTestSupport.FIT.listen("FIT", "FIT1");
        }
    }

    @Test
    public void oneAccountIsApprovedPerPersonWithSequence() throws Exception {
        Detail request = group("0610");
        table(request, "TSOLICITUDPERSONAS", false, record("CPERSONA", "11", "SECUENCIA", "1"),
                record("CPERSONA", "12"), record("CPERSONA", "13", "SECUENCIA", "3"));
        int mark = mark();
        Detail answer = UciTestSupport.send(request);
        assertEquals("CUENTAS CREADAS.", answer.getResponse().getUserMessage());
        Set<String> sent = new TreeSet<String>();
        for (Detail d : atFit(mark, "0602")) {
            sent.add(d.findFieldByName("SECUENCIA").getValue() + "/"
                    + d.findTableByName("TSOLICITUD").findRecordByNumber(0).getValue("SECUENCIA"));
        }
        // Person 12 has no SECUENCIA and gets no request. For 11 and 13, both the header field and
        // the TSOLICITUD record carry the person's sequence.
        assertEquals("[1/1, 3/3]", sent.toString());
    }
}
