package com.torravio.uci.core.fit.uci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Treceivedmovement;
import com.torravio.hb.persistence.trans.TreceivedmovementKey;
import com.torravio.uci.UciTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.hibernate.Session;
import org.junit.Test;

/** 04 6801 01: FIT, then the configured receipt (RECIBO, validation printer of T101, 2 copies). */
public class ReceiptPrintingTest {

    private static final File SPOOL = new File("target/spool/VALIDADORA01");

    private static Detail deposit() throws Exception {
        Detail detail = UciTestSupport.detail("04", "6801", "01", "MAN");
        detail.setTerminal("T101");
        Table fin = new Table("FINANCIERO", "FINANCIERO");
        fin.setFinancial(true);
        Record item = new Record(0);
        item.findFieldByNameCreate("CODIGO").setValue("1");
        item.findFieldByNameCreate("CUENTA").setValue("0012345678");
        item.findFieldByNameCreate("VALOR").setValue("150.00");
        fin.addRecord(item);
        detail.addTable(fin);
        return detail;
    }

    private static File job(Detail pDetail, int pNumber) {
        return new File(SPOOL, pDetail.getMessageid() + "-" + pNumber + ".txt");
    }

    @Test
    public void filledReceiptReachesThePrinterOncePerCopyAndTheOutbox() throws Exception {
        Detail request = deposit();
        assertEquals("0", UciTestSupport.send(request).getResponse().getCode());
        for (int i = 0; i < 100 && !job(request, 2).exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        String text = new String(Files.readAllBytes(job(request, 1).toPath()), "UTF-8");
        assertEquals(text, new String(Files.readAllBytes(job(request, 2).toPath()), "UTF-8"));
        assertTrue(text, text.startsWith("RECIBO DE TRANSACCION\nMENSAJE: " + request.getMessageid() + "\n"));
        assertTrue(text, text.contains("\nTRANSACCION: 04-6801-01\nTERMINAL: T101  USUARIO: USUARIO1\n"
                + "CUENTA: 0012345678\nVALOR: 150.00\n"));
        assertTrue(!job(request, 3).exists());
        Session session = HbSession.getInstance().getSession();
        try {
            Treceivedmovement saved = (Treceivedmovement) session.get(Treceivedmovement.class,
                    new TreceivedmovementKey(request.getMessageid(), 1));
            assertEquals(text, saved.getRecibo());
            assertEquals("V", saved.getTipoimpresora());
            assertEquals(Integer.valueOf(2), saved.getCopias());
        } finally {
            session.close();
        }
    }

    @Test
    public void reversalPrintsNoReceipt() throws Exception {
        Detail request = deposit();
        request.setReverse("1");
        assertEquals("0", UciTestSupport.send(request).getResponse().getCode());
        Thread.sleep(1500);
        assertTrue(!job(request, 1).exists());
    }
}
