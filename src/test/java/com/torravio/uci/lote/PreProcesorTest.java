/*
 * Runs each lote pre-processor directly as a BufferedReader over text in memory and checks the
 * lines it yields. Some pre-processors keep the header only to rewrite the lines after it. The
 * collection, loan and lending ones divert the records they do not keep to a separate file in the
 * input folder, and that file is read back. Only the lending case needs the database, which gives
 * it the accounting date.
 */
package com.torravio.uci.lote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.Helper;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.fit.uci.preprocesor.BolCollectionReception;
import com.torravio.uci.core.fit.uci.preprocesor.ColegiosPreProcesor;
import com.torravio.uci.core.fit.uci.preprocesor.HeaderProcesor;
import com.torravio.uci.core.fit.uci.preprocesor.LendingPreProcesor;
import com.torravio.uci.core.fit.uci.preprocesor.LoanPreProcessor;
import com.torravio.uci.core.fit.uci.preprocesor.SPI2PreProcesor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rewriting rules of the lote pre-processors (BufferedReaders named by Tmessagestructure.preproceso). */
public class PreProcesorTest {

    @Before
    public void setUp() {
        // Side files are written to the input folder, so it starts empty for each test.
        LoteFiles.clean();
    }

    private static InputStreamReader in(String... pLines) {
        // Lines are joined with "\n" without a final newline, so the last record ends at end of
        // stream.
        return new InputStreamReader(new ByteArrayInputStream(String.join("\n", pLines).getBytes(StandardCharsets.UTF_8)));
    }

    private static List<String> read(BufferedReader pReader) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Reads until readLine returns null, which also drives any rewriting the pre-processor
        // does per line.
        for (String l = pReader.readLine(); l != null; l = pReader.readLine()) {
            lines.add(l);
        }
        return lines;
    }

    private static List<String> sideFile(String pName) throws IOException {
        return Files.readAllLines(new File(LoteFiles.INPUT, pName).toPath());
    }

    @Test
    public void colegiosPrefixesColumns4To13WithTheHeaderAndRejectsOtherColumnCounts() throws Exception {
        // Fifteen columns in both lines, so the counts match and the line is rewritten.
        String header = "C0\tC1\tC2\tC3\tC4\tC5\tC6\tC7\tC8\tC9\tC10\tC11\tC12\tC13\tC14";
        String line = "v0\tv1\tv2\tv3\tv4\tv5\tv6\tv7\tv8\tv9\tv10\tv11\tv12\tv13\tv14";
        assertEquals(Arrays.asList("v0\tv1\tv2\tv3\tC4\tv4\tC5\tv5\tC6\tv6\tC7\tv7\tC8\tv8\tC9\tv9\tC10\tv10\tC11\tv11"
                + "\tC12\tv12\tC13\tv13\tv14\t"), read(new ColegiosPreProcesor(in(header, line))));
        try {
            // A two-column header against a three-column line must make reading fail.
            read(new ColegiosPreProcesor(in("A\tB", "1\t2\t3")));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("no son iguales"));
        }
    }

    @Test
    public void spi2PrependsTheFirstFourHeaderCells() throws Exception {
        // The header line is dropped, each line gets H1 to H4 in front, and every output line ends
        // with a comma.
        assertEquals(Arrays.asList("H1,H2,H3,H4,a,b,", "H1,H2,H3,H4,c,"),
                read(new SPI2PreProcesor(in("H1,H2,H3,H4,H5", "a,b", "c"))));
    }

    @Test
    public void headerProcesorPutsTheTwoHeaderLinesBeforeEachRecord() throws Exception {
        // Each record comes back as one string with the two header lines and embedded newlines in
        // front.
        assertEquals(Arrays.asList("L1\nL2\nR1", "L1\nL2\nR2"), read(new HeaderProcesor(in("L1", "L2", "R1", "R2"))));
    }

    @Test
    public void collectionsKeepRecordsPaidOnTheAccountingDateAndDivertTheRest() throws Exception {
        // Both records have 32 spaces and then two dates of seven characters, equal in the paid
        // one and different in the other.
        String pad = String.format("%32s", "");
        String paid = pad + "2024011 2024011 PAGADO";
        String other = pad + "2024011 2024012 OTRO";
        // The header and the diverted record come back as empty lines, so the output has as many
        // lines as the input.
        assertEquals(Arrays.asList("", paid, ""), read(new BolCollectionReception(in("CABECERA", paid, other))));
        // The side file has a generated name after the BOLCOBROS_ prefix, so it is found by prefix
        // and must be the only one.
        File[] side = LoteFiles.INPUT.listFiles((d, n) -> n.startsWith("BOLCOBROS_"));
        assertEquals(1, side.length);
        assertEquals(Arrays.asList("CABECERA", other), sideFile(side[0].getName()));

        // The loan records put their two dates after 130 spaces; here too the equal pair is kept.
        String loanPad = String.format("%130s", "");
        String loanPaid = loanPad + "2024011520240115";
        String loanOther = loanPad + "2024011520240116";
        assertEquals(Arrays.asList("", loanPaid, ""), read(new LoanPreProcessor(in("CABECERA", loanPaid, loanOther))));
        assertEquals(Arrays.asList("CABECERA", loanOther), sideFile("GYETEST.txt"));
        // sin carpeta donde escribir el archivo aparte, la lectura falla
        LoteFiles.clean();
        // The input folder is empty after clean, so it can be deleted, and writing the side file
        // then fails.
        LoteFiles.INPUT.delete();
        try {
            read(new BolCollectionReception(in("CABECERA", paid, other)));
            fail();
        } catch (IOException e) {
            // Recreates the folders so the following tests find them.
            LoteFiles.clean();
        }
    }

    @Test
    public void lendingKeepsRecordsDueOnTheDatabaseAccountingDate() throws Exception {
        UciTestSupport.FIT.getClass(); // the server and its database are up
        // The date cell is the thirteenth, in dd/MM/yyyy, matching today's date as the record to
        // keep.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String due = "0\t1\t2\t3\t4\t5\t6\t7\t8\t9\t10\t11\t" + today + "\tHOY";
        String other = "0\t1\t2\t3\t4\t5\t6\t7\t8\t9\t10\t11\t01/01/2000\tANTES";
        try {
            assertEquals(Arrays.asList(due, ""), read(new LendingPreProcesor(in(due, other))));
        } finally {
            // The Helper session is closed whether or not the assertion passes.
            Helper.closeSession();
        }
        // The record with the old date is written alone to the side file, with no header.
        assertEquals(Arrays.asList(other), sideFile("PRODTEST1.txt"));
    }
}
