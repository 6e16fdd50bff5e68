package com.torravio.uci.core.fit.uci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Cuadre's rules: one input line per value ("\r\n"), 77-character accumulator records. */
public class CuadreTest {

    /** An accumulator record: debit count and cents, code, description, credit count and cents. */
    static String record(int pDebits, long pDebitCents, String pCode, String pText, int pCredits, long pCreditCents) {
        // 4 + 14 + 4 + 20 + 4 + 14 = 60 characters; input() pads with 15 spaces and "\r\n" to
        // reach 77.
        return String.format("%04d%014d%-4s%-20s%04d%014d", pDebits, pDebitCents, pCode, pText, pCredits, pCreditCents);
    }

    /**
     * The leading "@" is the print mark; the two-digit count before the records must match how
     * many follow.
     */
    private static String input(String... pRecords) {
        StringBuilder sb = new StringBuilder("@BANCO DE COMERCIO\r\nCUADRE OPERATIVO\r\n10122026\r\n00153045\r\nAGENCIA\r\n"
                + "CAJERO\r\nDOLARES\r\n00000000500000\r\n00000000020000\r\n00000000010000\r\n00000000300000\r\n"
                + "00000000150000\r\n00000000030000\r\n00000000120000\r\n+\r\n" + String.format("%02d", pRecords.length) + "\r\n");
        for (String r : pRecords) {
            sb.append(r).append("               \r\n");
        }
        return sb.toString();
    }

    private static String[] lines(String pReport) {
        // Report lines end in "\n" only, so indexes count every line, blank ones included.
        return pReport.split("\n");
    }

    @Test
    public void debitAndCreditSectionsCarryEachAccumulatorAndTheirTotals() {
        String[] l = lines(Cuadre.RepCuadreOperativo(input(record(3, 100000, "0010", "DEPOSITOS", 0, 0),
                record(1, 50000, "0020", "RETIROS", 2, 30000))));
        assertEquals("BANCO DE COMERCIO        CUADRE OPERATIVO           PAG.   1", l[0]);
        assertEquals("CAJERO                                   DOLARES            ", l[2]);
        assertEquals("DEBE                    ACUMULADORES                        ", l[4]);
        // Counts are right-aligned in three places and cents print with a thousands comma: 100000
        // becomes 1,000.00.
        assertEquals("  3      1,000.00  0010 DEPOSITOS                           ", l[6]);
        assertEquals("  1        500.00  0020 RETIROS                             ", l[7]);
        assertEquals("  4      1,500.00       TOTAL MOVIMIENTO                    ", l[9]);
        // The last column is debit minus credit: 1,000.00 - 0, then 500.00 - 300.00 = 200.00, and
        // 1,500.00 - 300.00 = 1,200.00 in total.
        assertEquals("  0          0.00  0010 DEPOSITOS                  1,000.00 ", l[14]);
                assertEquals("  2        300.00  0020 RETIROS                      200.00 ", l[15]);
        assertEquals("  2        300.00       TOTAL MOVIMIENTO           1,200.00 ", l[17]);
    }

    @Test
    public void negativeNetTakesATrailingMinusAndCashSummaryNetsInflowsAgainstOutflows() {
        // Debits 1.00, credits 5.00: the net of -4.00 prints as "4.00-".
        String report = Cuadre.RepCuadreOperativo(input(record(1, 100, "0010", "DEPOSITOS", 3, 500)));
        assertTrue(report, report.contains("EFECT. RECIBIDO       5,000.00"));
        assertTrue(report, report.contains("  3          5.00  0010 DEPOSITOS                      4.00-\n"));
        assertTrue(report, report.contains("  3          5.00       TOTAL MOVIMIENTO               4.00-\n"));
        // 5,200.00 in against 3,100.00 out leaves 2,100.00.
        assertTrue(report, report.contains("TOTAL                 5,200.00      3,100.00       2,100.00 \n"));
        assertTrue(report, report.endsWith("   FIRMA DEL CAJERO    VERIFICADO POR    FIRMA SUPERVISOR   \n"));
    }

    @Test
    public void operationCountsOfFourDigitsArePrintedWhole() throws Exception {
        String[] l = lines(Cuadre.RepCuadreOperativo(input(record(1200, 100000, "0010", "DEPOSITOS", 1500, 30000),
                record(1, 50000, "0020", "RETIROS", 0, 0))));
        // A fourth digit widens the field instead of being cut; 1200 + 1 gives the total of 1201.
        assertEquals("1200     1,000.00  0010 DEPOSITOS                           ", l[6]);
        assertEquals("1201     1,500.00       TOTAL MOVIMIENTO                    ", l[9]);
        assertEquals("1500       300.00  0010 DEPOSITOS                    700.00 ", l[14]);
    }

    @Test
    public void inputWithoutPrintMarkOrShortOfItsRecordsGivesTheErrorText() {
        String error = "------------------------------------------------------------\n"
                + "Error en la generación Cuadre Operativo\n"
                + "------------------------------------------------------------\n";
        // substring(1) drops the "@" mark.
        assertEquals(error, Cuadre.RepCuadreOperativo(input(record(1, 100, "0010", "X", 0, 0)).substring(1)));
        // The count says 02 but no record follows.
        assertEquals(error, Cuadre.RepCuadreOperativo(input().replace("\r\n00\r\n", "\r\n02\r\n")));
    }
}
