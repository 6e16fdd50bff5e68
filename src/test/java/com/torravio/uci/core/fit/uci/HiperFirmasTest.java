package com.torravio.uci.core.fit.uci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Tloganswersignature;
import com.torravio.stubs.HiperFirmas;
import com.torravio.uci.UciTestSupport;

import org.hibernate.Session;
import org.junit.Test;

/** 04 6802 01 starts the signature check of a 04 6801 01 item; 04 6803 01 returns the stored verdict. */
public class HiperFirmasTest {

    /**
     * Shared by all tests; serverDownIsStoredAsTheTimeOut closes it and must reopen it.
     */
    static final HiperFirmas SERVER;

    static {
        try {
            UciTestSupport.detail("04", "6802", "01", "MAN"); // the server and its broker first
            // The property is set before the server starts listening; the 2 s timeout is well
            // under the six seconds result() polls.
            System.setProperty("hiperfirmas.timeout", "2");
            SERVER = (HiperFirmas) new HiperFirmas().listen("HFS", "HFS1");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Detail launch(String pAccount, String pAmount) throws Exception {
        Detail request = UciTestSupport.detail("04", "6802", "01", "MAN");
        request.findFieldByNameCreate("SUBSISTEMA").setValue("04");
        request.findFieldByNameCreate("TRANSACCION").setValue("6801");
        request.findFieldByNameCreate("VERSION").setValue("01");
        request.findFieldByNameCreate("CODIGO").setValue("1");
        request.findFieldByNameCreate("CUENTA").setValue(pAccount);
        request.findFieldByNameCreate("VALOR").setValue(pAmount);
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertEquals(request.getMessageid(), answer.findFieldByName("MENSAJE").getValue());
        return request;
    }

    /** The verdict stored for the message, once the check has answered (HiperFirmasResult). */
    private static Object result(Detail pLaunched) throws Exception {
        Object verdict = null;
        // At most 60 polls of 100 ms, about six seconds; null if no verdict came in that time.
        for (int i = 0; i < 60 && verdict == null; i++) {
            Thread.sleep(100);
            Detail query = UciTestSupport.detail("04", "6803", "01", "CON");
            query.findFieldByNameCreate("MENSAJE").setValue(pLaunched.getMessageid());
            Detail answer = UciTestSupport.send(query);
            assertEquals("0", answer.getResponse().getCode());
            verdict = answer.findFieldByName("RESPUESTA").getValue();
        }
        return verdict;
    }

    private static Tloganswersignature row(Detail pLaunched) {
        Session session = HbSession.getInstance().getSession();
        try {
            // get returns null when no row exists, which the refused-transaction test relies on.
            return session.get(Tloganswersignature.class, pLaunched.getMessageid());
        } finally {
            session.close();
        }
    }

    @Test
    public void verdictIsStoredAndReturned() throws Exception {
        Detail launched = launch("0012345678", "2,500.50");
        assertEquals("0", result(launched));
        Tloganswersignature row = row(launched);
        assertEquals("0012345678", row.getCcuenta());
        assertEquals("CAJ", row.getCgrupotransaccion());
        assertEquals(Integer.valueOf(6801), row.getCodigotransaccion());
        // "2,500.50" is stored as 2500; the decimals are not kept.
        assertEquals(Long.valueOf(2500), row.getValorenviado());
        assertEquals("FIRMA VERIFICADA EN LA CUENTA 0012345678", row.getResultado());
        assertTrue(row.getFrespuesta() != null);
    }

    @Test
    public void amountOverTheSingleSignatureLimitGetsTheServersRefusal() throws Exception {
        assertEquals("1", result(launch("0012345678", "25,000.00")));
    }

    @Test
    public void serverDownIsStoredAsTheTimeOut() throws Exception {
        // The finally block reopens the server so later tests find it listening.
        SERVER.close();
        try {
            Detail launched = launch("0012345678", "10.00");
            assertEquals("UCI001", result(launched));
            assertTrue(row(launched).getResultado().startsWith("SIN RESPUESTA DE HFS/HFS1"));
        } finally {
            SERVER.listen("HFS", "HFS1");
        }
    }

    @Test
    public void unknownTransactionIsRefusedWithoutStartingTheCheck() throws Exception {
        Detail request = UciTestSupport.detail("04", "6802", "01", "MAN");
        request.findFieldByNameCreate("SUBSISTEMA").setValue("04");
        request.findFieldByNameCreate("TRANSACCION").setValue("9999");
        request.findFieldByNameCreate("VERSION").setValue("01");
        request.findFieldByNameCreate("CODIGO").setValue("1");
        assertEquals("UCIERR", UciTestSupport.send(request).getResponse().getCode());
        // Gives any check started in the background time to write its row before asserting none
        // exists.
        Thread.sleep(300);
        assertNull(row(request));
    }
}
