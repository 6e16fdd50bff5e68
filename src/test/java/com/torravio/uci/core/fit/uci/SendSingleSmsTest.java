/*
 * Tests transaction 04 6150, which sends one SMS through a gateway stub that listens beside FIT
 * and records each phone and text as a pair in its sent list. A request with a phone must reach
 * the gateway, and one without a phone must send nothing while still being answered as done.
 */
package com.torravio.uci.core.fit.uci;

import static com.torravio.uci.core.fit.uci.Requests.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.stubs.SmsGateway;
import com.torravio.uci.UciTestSupport;

import org.junit.Test;

/** Single SMS through the SMS gateway. */
public class SendSingleSmsTest {

    private static final SmsGateway SMS;

    static {
        try {
            // Touching FIT first starts the server before the gateway starts listening.
            UciTestSupport.FIT.getClass();
            SMS = (SmsGateway) new SmsGateway().listen("FIT", "SMS");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void smsReachesTheGateway() throws Exception {
        Detail answer = UciTestSupport.send(request("04", "6150", "SMS_PHONE", "0991234567", "SMS_MSG", "SU CLAVE ES 1234"));
        assertEquals("SMS OK", answer.getResponse().getUserMessage());
        // The answer can come back before the gateway has the message, so the test polls for up to
        // five seconds.
        for (int i = 0; i < 50 && SMS.sent.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(new String[] {"0991234567", "SU CLAVE ES 1234"}, SMS.sent.get(SMS.sent.size() - 1));
    }

    @Test
    public void requestWithoutPhoneSendsNothing() throws Exception {
        int before = SMS.sent.size();
        Detail answer = UciTestSupport.send(request("04", "6150", "SMS_MSG", "SIN TELEFONO"));
        assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", answer.getResponse().getUserMessage());
        // The short wait lets any message arrive before the count is compared.
        Thread.sleep(300);
        assertEquals(before, SMS.sent.size());
    }
}
