/*
 * Runs the LoteFiller transactions 8101 to 8104 on files in the input folder and checks the lote
 * row, the detail lines and where the file ends up. Each test writes a file, sends a load request
 * naming a structure and lote type, then reads the newest lote of that type through LoteFiles. The
 * error cases cover a missing file, a path leading outside the folder and a backup folder that
 * cannot be written, and they also check that no lote is left.
 */
package com.torravio.uci.lote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** LoteFiller and its variants: a file of the input folder loaded into TLOTEMENSAJES/TMESSAGELOTEDETAIL. */
public class LoteLoadingTest {

    @Before
    public void setUp() {
        LoteFiles.clean();
    }

    @Test
    public void fileIsLoadedIntoNextLoteAndMovedToBackup() throws Exception {
        LoteFiles.write("pagos.txt", "0001 PRIMERA", "0002 SEGUNDA", "0003 TERCERA");
        // Taken before loading, so the new lote must get the next number of the day.
        int last = LoteFiles.maxLote();
        Detail answer = UciTestSupport.send(LoteFiles.load("8101", "pagos.txt", "LOTE_PLANO", "PLANO"));
        assertEquals("0", answer.getResponse().getCode());
        Object[] lote = LoteFiles.lote("PLANO");
        assertEquals(last + 1, ((Number) lote[0]).intValue());
        assertEquals(Arrays.asList("0001 PRIMERA", "0002 SEGUNDA", "0003 TERCERA"), LoteFiles.lines(lote));
        // A loaded file is moved, not copied: it leaves input and appears in backup.
        assertFalse(new File(LoteFiles.INPUT, "pagos.txt").exists());
        assertTrue(new File(LoteFiles.BACKUP, "pagos.txt").exists());
        // un segundo archivo toma el numero siguiente
        LoteFiles.write("pagos2.txt", "0004 CUARTA");
        assertEquals("0", UciTestSupport.send(LoteFiles.load("8101", "pagos2.txt", "LOTE_PLANO", "PLANO")).getResponse().getCode());
        assertEquals(last + 2, ((Number) LoteFiles.lote("PLANO")[0]).intValue());
    }

    @Test
    public void structureWithPreProcesorLoadsTheRewrittenLines() throws Exception {
        // A tab-separated header and one data line for a structure that has a pre-processor.
        LoteFiles.write("colegios.txt", "A\tB\tC\tD\tPENSION\tMATRICULA", "1\t2\t3\t4\t50.00\t20.00");
        Detail answer = UciTestSupport.send(LoteFiles.load("8101", "colegios.txt", "LOTE_COLEGIOS", "COLEGIOS"));
        assertEquals("0", answer.getResponse().getCode());
        // Only the rewritten data line is stored: cells from the fifth on come after their header
        // name, and the line ends with a tab.
        assertEquals(Arrays.asList("1\t2\t3\t4\tPENSION\t50.00\tMATRICULA\t20.00\t"), LoteFiles.lines(LoteFiles.lote("COLEGIOS")));
    }

    @Test
    public void missingFileOrFileOutsideTheFolderIsAnError() throws Exception {
        Detail answer = UciTestSupport.send(LoteFiles.load("8101", "noexiste.txt", "LOTE_PLANO", "FALTA"));
        assertEquals("UCIERR", answer.getResponse().getCode());
        assertTrue(answer.getResponse().getUserMessage(), answer.getResponse().getUserMessage().contains("noexiste.txt"));
        // The relative path leads outside the input folder and must be refused by its message.
        answer = UciTestSupport.send(LoteFiles.load("8101", "../../pom.xml", "LOTE_PLANO", "FUERA"));
        assertTrue(answer.getResponse().getUserMessage(), answer.getResponse().getUserMessage().contains("fuera de la carpeta"));
        // The file outside the folder must still be in place after the refused request.
        assertTrue(new File("pom.xml").exists());
    }

    @Test
    public void fileThatCannotBeMovedToBackupIsAnErrorAndLeavesNoLote() throws Exception {
        LoteFiles.write("pagos.txt", "0001 PRIMERA");
        // After clean the backup folder is empty, so this removes it and the move to backup fails.
        LoteFiles.BACKUP.delete();
        try {
            Detail answer = UciTestSupport.send(LoteFiles.load("8101", "pagos.txt", "LOTE_PLANO", "SINBACKUP"));
            assertEquals("UCIERR", answer.getResponse().getCode());
        } finally {
            // Recreates the folders whether or not the assertion passes, so later tests have a
            // backup folder again.
            LoteFiles.clean();
        }
        assertEquals(null, LoteFiles.lote("SINBACKUP"));
    }

    @Test
    public void dateLoteRecordsFileDateAndLoteNumber() throws Exception {
        LoteFiles.write("canje.txt", "020240115CABECERA", "20007DETALLE1", "20007DETALLE2");
        Detail answer = UciTestSupport.send(LoteFiles.load("8102", "canje.txt", "LOTE_CANJE", "CANJE"));
        assertEquals("0", answer.getResponse().getCode());
        Object[] lote = LoteFiles.lote("CANJE");
        // The expected value joins the date in the header line, 20240115, with the number in the
        // detail lines, 0007 read as 7, using '&'.
        assertEquals("20240115&7", lote[3]);
        assertEquals(3, LoteFiles.lines(lote).size());
        assertTrue(new File(LoteFiles.BACKUP, "canje.txt").exists());
        // una linea en blanco al final se carga como las demas
        LoteFiles.write("canje2.txt", "020240116CABECERA", "20008DETALLE1", "");
        assertEquals("0", UciTestSupport.send(LoteFiles.load("8102", "canje2.txt", "LOTE_CANJE", "CANJE")).getResponse().getCode());
        assertEquals(3, LoteFiles.lines(LoteFiles.lote("CANJE")).size());
    }

    @Test
    public void inverseLoteNumbersLinesBackwardsAndKeepsHeaderDate() throws Exception {
        // The header line comes first and ends with the date that the lote keeps.
        LoteFiles.write("inverso.txt", "00CABECERA E 0000000020240116", "11PRIMERA", "11SEGUNDA");
        Detail answer = UciTestSupport.send(LoteFiles.load("8103", "inverso.txt", "LOTE_PLANO", "INVERSO"));
        assertEquals("0", answer.getResponse().getCode());
        Object[] lote = LoteFiles.lote("INVERSO");
        assertEquals("20240116", lote[3]);
        // Details are numbered from the last line back, so the header ends up last.
        assertEquals(Arrays.asList("11SEGUNDA", "11PRIMERA", "00CABECERA E 0000000020240116"), LoteFiles.lines(lote));
    }

    @Test
    public void massPaymentAddsHeaderAndPadsLinesAndAnswersTheLote() throws Exception {
        LoteFiles.write("masivo.txt", "PAGO1", "PAGO2");
        // FECHALOTE and NUMEROLOTE are sent empty, and the answer carries the values of the new
        // lote.
        Detail answer = UciTestSupport.send(LoteFiles.load("8104", "masivo.txt", "LOTE_PLANO", "MASIVO",
                "FECHALOTE", "", "NUMEROLOTE", ""));
        assertEquals("0", answer.getResponse().getCode());
        Object[] lote = LoteFiles.lote("MASIVO");
        // A single-space line is stored first, and each payment line is padded on the right with
        // zeros.
        assertEquals(Arrays.asList(" ", "PAGO100000000000000", "PAGO200000000000000"), LoteFiles.lines(lote));
        assertEquals(lote[0].toString(), answer.findFieldByName("NUMEROLOTE").getValue());
        // The date is compared on its first ten characters, the yyyy-MM-dd part.
        assertEquals(lote[1].toString().substring(0, 10), answer.findFieldByName("FECHALOTE").getValue());
    }
}
