/*
 * Tests that a deposit, 04 6801 01 from terminal T101, goes through FIT and then has its receipt
 * filled, written as one spool file per copy under VALIDADORA01, and stored in a received-movement
 * row. The receipt is spooled after the answer comes back, so the tests poll for files named by
 * message id. A second test compiles and fills a small report directly to check the text output. A
 * third test shows that a reversal spools nothing.
 */
package com.torravio.uci.core.fit.uci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Treceivedmovement;
import com.torravio.hb.persistence.trans.TreceivedmovementKey;
import com.torravio.uci.UciTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.junit.Test;

/** 04 6801 01: FIT, then the configured receipt (RECIBO, validation printer of T101, 2 copies). */
public class ReceiptPrintingTest {

    private static final File SPOOL = new File("target/spool/VALIDADORA01");

    private static Detail deposit() throws Exception {
        Detail detail = UciTestSupport.detail("04", "6801", "01", "MAN");
        detail.setTerminal("T101");
        // The one financial record holds the account and value that the receipt text must show.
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
        // The copy number is the file suffix, so copy 2 of a message is its message id followed by
        // -2.txt.
        return new File(SPOOL, pDetail.getMessageid() + "-" + pNumber + ".txt");
    }

    @Test
    public void filledReceiptReachesThePrinterOncePerCopyAndTheOutbox() throws Exception {
        Detail request = deposit();
        assertEquals("0", UciTestSupport.send(request).getResponse().getCode());
        // Waits up to 100 × 100 ms, ten seconds, for the last copy. The extra 200 ms gives its
        // writing time to finish before both files are read.
        for (int i = 0; i < 100 && !job(request, 2).exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        String text = new String(Files.readAllBytes(job(request, 1).toPath()), "UTF-8");
        assertEquals(text, new String(Files.readAllBytes(job(request, 2).toPath()), "UTF-8"));
        assertTrue(text, text.startsWith("RECIBO DE TRANSACCION\nMENSAJE: " + request.getMessageid() + "\n"));
        assertTrue(text, text.contains("\nTRANSACCION: 04-6801-01\nTERMINAL: T101  USUARIO: USUARIO1\n"
                + "CUENTA: 0012345678\nVALOR: 150.00\n"));
        // The configuration asks for two copies, so a third file must not exist.
        assertTrue(!job(request, 3).exists());
        Session session = HbSession.getInstance().getSession();
        try {
            Treceivedmovement saved = session.get(Treceivedmovement.class,
                    new TreceivedmovementKey(request.getMessageid(), 1));
            assertEquals(text, saved.getRecibo());
            assertEquals("V", saved.getTipoimpresora());
            assertEquals(Integer.valueOf(2), saved.getCopias());
        } finally {
            session.close();
        }
    }

    @Test
    public void reportSourceKeepsItsDeclaredEncodingAndAParameterWithoutValueIsFilled() throws Exception {
        String source = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
                + " name=\"R\" pageWidth=\"320\" pageHeight=\"16\" columnWidth=\"320\" leftMargin=\"0\" rightMargin=\"0\""
                + " topMargin=\"0\" bottomMargin=\"0\" whenNoDataType=\"AllSectionsNoDetail\"><style name=\"t\" isDefault=\"true\" fontSize=\"6\"/><parameter name=\"mensaje\" class=\"java.lang.String\"/>"
                + "<title><band height=\"16\"><staticText><reportElement x=\"0\" y=\"0\" width=\"320\" height=\"8\"/><text>AÑO</text></staticText>"
                + "<textField><reportElement x=\"0\" y=\"8\" width=\"320\" height=\"8\"/><textFieldExpression>\"MENSAJE: \" + $P{mensaje}"
                + "</textFieldExpression></textField></band></title></jasperReport>";
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("detail", deposit());
        values.put("IDIOMA", "ES");
        values.put("CIA", "2");
        // The parameter is present but null, and the filled text renders it as MENSAJE: null
        // instead of failing.
        values.put("mensaje", null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UciTestSupport.FIT.getClass(); // the server and its database are up
        new ReportManagerUci(new ReportManagerUci().compile(source).getBinaryStream(), out, "TEXT1", values).evalReport();
        // Trailing spaces before each newline are stripped before comparing. AÑO coming out intact
        // shows the source was read using its declared ISO-8859-1 encoding.
        assertEquals("AÑO\nMENSAJE: null\n", out.toString("UTF-8").replaceAll(" +\n", "\n"));
    }

    @Test
    public void reversalPrintsNoReceipt() throws Exception {
        Detail request = deposit();
        request.setReverse("1");
        assertEquals("0", UciTestSupport.send(request).getResponse().getCode());
        // There is no file to wait for here, so a fixed 1.5 s gives any print job time to appear
        // before the test checks that none did.
        Thread.sleep(1500);
        assertTrue(!job(request, 1).exists());
    }
}
