/*
 * Checks that transaction 8108 holds its answer until the returned-cheques lote has one header row
 * per detail line. A two-line file is loaded first as lote CHQDEV. The coordinating request then
 * runs on another thread while the test inserts the header rows one by one into
 * THEADLINETRANSACTIONLOTE, and the answer must stay pending until the second row exists.
 */
package com.torravio.uci.lote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** LoteChequesDevCoordinator answers only once the returned-cheques lote has a header per detail. */
public class LoteChequesDevCoordinatorTest {

    @Test
    public void waitsUntilTheLoteIsExpanded() throws Exception {
        LoteFiles.clean();
        LoteFiles.write("devueltos.txt", "CHEQUE 1", "CHEQUE 2");
        assertEquals("0", UciTestSupport.send(LoteFiles.load("8101", "devueltos.txt", "LOTE_PLANO", "CHQDEV")).getResponse().getCode());
        Object[] lote = LoteFiles.lote("CHQDEV");
        // The request runs off the test thread because it does not return until the headers exist;
        // a checked exception is rethrown unchecked because the supplier cannot throw it.
        CompletableFuture<Detail> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return UciTestSupport.send(LoteFiles.request("8108", "TIPOLOTE_COORDINAR", "CHQDEV"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // FECHALOTE is cut to its first ten characters to build the SQL date literal of the lote
        // the headers belong to.
        String insert = "INSERT INTO THEADLINETRANSACTIONLOTE (NUMEROLOTE, FECHALOTE, SECUENCIA) VALUES (" + lote[0]
                + ", DATE '" + lote[1].toString().substring(0, 10) + "', ";
        LoteFiles.execute(insert + "1)");
        // Waits 2.5 seconds so an answer sent after only one header would already be done when
        // checked.
        Thread.sleep(2500);
        assertFalse("answered with 1 of 2 headers", answer.isDone());
        LoteFiles.execute(insert + "2)");
        // Once the second header exists the answer must arrive within ten seconds.
        assertEquals("0", answer.get(10, TimeUnit.SECONDS).getResponse().getCode());
    }
}
