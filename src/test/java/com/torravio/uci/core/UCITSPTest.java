package com.torravio.uci.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.stubs.ChannelClient;
import com.torravio.stubs.FitCore;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.tsp.MessageMetadataFinder;

import java.util.List;

import org.hibernate.Session;
import org.junit.Test;

/** Regla de ruteo 04 6003 01 MAN: ruta PC/RUTA1 a FIT/FIT1 con copia a FIT/FIT2. */
public class UCITSPTest {

    private static final FitCore COPY;

    static {
        try {
            // Reading UciTestSupport.FIT runs its static block first, so the server and the FIT1
            // listener exist before FIT2 starts listening.
            UciTestSupport.FIT.getClass();
            COPY = (FitCore) new FitCore().listen("FIT", "FIT2");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Each call builds a fresh Detail whose message id comes from System.nanoTime, so each test
     * finds its own row and received message.
     */
    private static Detail request(String pTransaction) throws Exception {
        Detail request = UciTestSupport.detail("04", pTransaction, "01", "MAN");
        request.findFieldByNameCreate("CUENTA").setValue("0012345678");
        return request;
    }

    private static int sql(String pSql) {
        // Each statement runs in its own session and commits at once, so the server sees the
        // change before the next request.
        try (Session s = HbSession.getInstance().getSession()) {
            s.beginTransaction();
            int n = s.createSQLQuery(pSql).executeUpdate();
            s.getTransaction().commit();
            return n;
        }
    }

    /** La fila de Troutedtransactions del mensaje, una vez que la copia tambien dejo su resultado. */
    @SuppressWarnings("unchecked")
    private static Troutedtransactions routed(String pId) throws Exception {
        // Polls up to 50 times, 100 ms apart (about 5 seconds). A row without a copy result does
        // not count yet.
        for (int i = 0; i < 50; i++) {
            try (Session s = HbSession.getInstance().getSession()) {
                List<Troutedtransactions> rows = s.createQuery("from Troutedtransactions t where t.pk.idtransaccion = :id")
                        .setParameter("id", pId).list();
                if (rows.size() == 1 && rows.get(0).getCresultado_copia() != null) {
                    return rows.get(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Sin fila completa en Troutedtransactions para " + pId);
    }

    @Test
    public void routedTransactionComesBackThroughTheRouteWithItsCopyLogged() throws Exception {
        Detail request = request("6003");
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertEquals("0012345678", answer.findFieldByName("CUENTA").getValue());
        // Destination and copy both report result 0, and the destination keeps the request's own
        // message id.
        Troutedtransactions row = routed(request.getMessageid());
        assertEquals("PC", row.getPk().getCcanal());
        assertEquals("FIT", row.getCcanal_destino());
        assertEquals("0", row.getCresultado_destino());
        assertEquals(request.getMessageid(), row.getIdtransaccion_destino());
        assertEquals("FIT", row.getCcanal_copia());
        assertEquals("0", row.getCresultado_copia());
        // The last message FIT2 received is this request, which shows the copy was sent.
        assertEquals(request.getMessageid(), COPY.received.get(COPY.received.size() - 1).getMessageid());
    }

    @Test
    public void messageOnChannelTspIsRoutedByItsSenderDevice() throws Exception {
        Detail request = request("6003");
        // The same kind of request, sent on channel TSP with sender device RUTA1; a 0 answer and a
        // routed row show that it took the route.
        Detail answer = (Detail) ChannelClient.send(request, "TSP", "PC", "RUTA1", 20);
        assertEquals("0", answer.getResponse().getCode());
        assertEquals("0", routed(request.getMessageid()).getCresultado_destino());
    }

    @Test
    public void destinationOffLineIsAnsweredWithTsp010WithoutSending() throws Exception {
        // The count is taken first, so the check below shows that nothing new reached FIT1 during
        // this test.
        int before = UciTestSupport.FIT.received.size();
        sql("UPDATE TDEVICE SET ENLINEA = '0' WHERE CCANAL = 'FIT' AND CDISPOSITIVO = 'FIT1'");
        try {
            assertEquals("TSP010", UciTestSupport.send(request("6003")).getResponse().getCode());
            assertEquals(before, UciTestSupport.FIT.received.size());
        } finally {
            // Restored in finally, so a failed assertion does not leave FIT1 off line for the
            // other tests sharing the database.
            sql("UPDATE TDEVICE SET ENLINEA = '1' WHERE CCANAL = 'FIT' AND CDISPOSITIVO = 'FIT1'");
        }
    }

    @Test
    public void parsedMessageWithoutIdHasNoId() throws Exception {
        Detail detail = request("6003");
        // With no message id, the finder must give null rather than an empty or generated id.
        detail.setMessageid(null);
        DetailParser parser = new DetailParser();
        parser.parse(detail);
        assertNull(new MessageMetadataFinder(parser, "FIT", "FIT1", parser).getId());
    }

    @Test
    public void missingRouteAnswersTsp000AndFailedSendIsReversed() throws Exception {
        // Rule 6901 points to device SINRUTA, and no TROUTE row is added for it.
        sql("INSERT INTO TROUTINGTRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE,"
                + " CCANAL, CDISPOSITIVO) VALUES (2, '04', '6901', '01', 'MAN', 'PC', 'SINRUTA')");
        sql("INSERT INTO TROUTINGTRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE,"
                + " CCANAL, CDISPOSITIVO) VALUES (2, '04', '6902', '01', 'MAN', 'PC', 'MALA')");
        // Rule 6902 routes to FIT1 through a transformation named com.torravio.NoExiste.
        sql("INSERT INTO TROUTE (CCANAL, CDISPOSITIVO, CCANAL_DESTINO, CDISPOSITIVO_DESTINO, TRANSFORMACIONDESTINO, TIEMPOESPERA)"
                + " VALUES ('PC', 'MALA', 'FIT', 'FIT1', 'com.torravio.NoExiste', 10)");
        int before = UciTestSupport.FIT.received.size();
        // TSP000 comes back, and nothing reaches FIT1.
        assertEquals("TSP000", UciTestSupport.send(request("6901")).getResponse().getCode());
        assertEquals(before, UciTestSupport.FIT.received.size());

        Detail request = request("6902");
        // TSP011 comes back, and the last message at FIT1 is a reversal: reverse flag 1, the
        // original id in __ID_REVERSO__, and a message id of its own.
        assertEquals("TSP011", UciTestSupport.send(request).getResponse().getCode());
        Detail reversal = UciTestSupport.FIT.received.get(UciTestSupport.FIT.received.size() - 1);
        assertEquals("1", reversal.getReverse());
        assertEquals(request.getMessageid(), reversal.findFieldByName("__ID_REVERSO__").getValue());
        assertNotEquals(request.getMessageid(), reversal.getMessageid());
    }
}
