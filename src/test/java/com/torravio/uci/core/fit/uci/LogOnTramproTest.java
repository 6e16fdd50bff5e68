/*
 * Tests transaction 04 6804 01 against the running server, with stubs for TRAMPRO and FIT that
 * record what each of them receives. The TRAMPRO stub starts listening during class
 * initialization, after the server is up. The received lists are shared and grow across tests, so
 * each test reads them against a count or message id taken before it sends. A known terminal goes
 * through TRAMPRO and then FIT, an unregistered one is refused before FIT, and a terminal of
 * another type skips TRAMPRO.
 */
package com.torravio.uci.core.fit.uci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.stubs.Trampro;
import com.torravio.uci.UciTestSupport;

import org.junit.Test;

/** 04 6804 01: the terminal logs on to TRAMPRO (TPR/TPR), then the request goes to FIT. */
public class LogOnTramproTest {

    static final Trampro TRAMPRO;

    static {
        try {
            UciTestSupport.detail("04", "6804", "01", "MAN"); // the server and its broker first
            TRAMPRO = (Trampro) new Trampro().listen("TPR", "TPR");
        } catch (Exception e) {
            // Wrapping the exception makes a failed start fail class initialization, so the tests
            // error instead of running without the stub.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Detail logOn(String pTerminal) throws Exception {
        Detail request = UciTestSupport.detail("04", "6804", "01", "MAN");
        request.setTerminal(pTerminal);
        return request;
    }

    private static boolean atFit(Detail pRequest) {
        // Matching by message id means only this request's arrival at FIT counts, whatever earlier
        // tests sent.
        return UciTestSupport.FIT.received.stream().anyMatch(d -> pRequest.getMessageid().equals(d.getMessageid()));
    }

    @Test
    public void knownTerminalLogsOnAndThenFitAnswers() throws Exception {
        Detail request = logOn("T101");
        int frames = TRAMPRO.received.size();
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertTrue(atFit(request));
        assertEquals(frames + 1, TRAMPRO.received.size());
        String frame = TRAMPRO.received.get(frames);
        assertTrue(frame, frame.matches("0800001T101    FUSUARIO1  \\d{10}"));
        // The ten digits start at offset 26: 7 characters for 0800001, 8 for the padded terminal,
        // 1 for F and 10 for the padded user. A second log-on of the same terminal must carry this
        // number plus one.
        int sequence = Integer.parseInt(frame.substring(26));
        UciTestSupport.send(logOn("T101"));
        assertEquals(sequence + 1, Integer.parseInt(TRAMPRO.received.get(frames + 1).substring(26)));
    }

    @Test
    public void refusedLogOnStopsBeforeFit() throws Exception {
        Detail request = logOn("T999");
        Detail answer = UciTestSupport.send(request);
        assertEquals("TERMINAL T999 NO REGISTRADA EN TRAMPRO", answer.getResponse().getCode().trim());
        assertTrue(!atFit(request));
    }

    @Test
    public void terminalOfAnotherTypeGoesStraightToFit() throws Exception {
        Detail request = logOn("T999");
        // With type A, the same T999 that is refused in the previous test goes straight to FIT,
        // and the unchanged frame count shows TRAMPRO got nothing.
        request.findFieldByNameCreate("TIPOTERMINAL").setValue("A");
        int frames = TRAMPRO.received.size();
        assertEquals("0", UciTestSupport.send(request).getResponse().getCode());
        assertEquals(frames, TRAMPRO.received.size());
        assertTrue(atFit(request));
    }
}
