package com.torravio.uci.core.fit.uci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.stubs.TellerAgent;
import com.torravio.uci.UciTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Pin pad, cheque and cashier balance through the teller PC's agent (TCP 7777 of 127.0.0.1). */
public class TellerDevicesTest {

    static final TellerAgent AGENT;

    static {
        try {
            AGENT = new TellerAgent().start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Detail request(String pSubsystem, String pTransaction, String pType) throws Exception {
        Detail detail = UciTestSupport.detail(pSubsystem, pTransaction, "01", pType);
        // Every request names the local address, where the agent listens.
        detail.setIpaddress("127.0.0.1");
        return detail;
    }

    /** Connections to port 7777 that the agent closed and this machine still holds (CLOSE_WAIT). */
    private static long leftOpen() throws Exception {
        long n = 0;
        for (Path table : new Path[] {Paths.get("/proc/net/tcp"), Paths.get("/proc/net/tcp6")}) {
            if (Files.exists(table)) {
                for (String line : Files.readAllLines(table)) {
                    String[] col = line.trim().split("\\s+");
                    // In /proc/net/tcp, the third column is the remote address:port in hex and the
                    // fourth is the state. 1E61 is 7777 and 08 is CLOSE_WAIT. The header line has
                    // text in these columns and never matches. Where neither file exists, the
                    // count stays 0.
                    n += col[2].endsWith(":1E61") && "08".equals(col[3]) ? 1 : 0;
                }
            }
        }
        return n;
    }

    private static String id40(Detail pDetail) {
        // Left-justified and padded to 40 characters, as the frames expect; a longer id is not
        // cut.
        return String.format("%-40s", pDetail.getMessageid());
    }

    @Test
    public void pinPadCardGoesToTarjetaAndToFit() throws Exception {
        long open = leftOpen();
        Detail request = request("04", "9001", "CON");
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        // The count must not grow, so every connection the agent closed was closed on this side
        // too.
        assertTrue(leftOpen() <= open);
        assertEquals("4213000000001234", answer.findFieldByName("TARJETA").getValue());
        // The last entry FIT received must be this request, now carrying the card read from the
        // pin pad.
        Detail atFit = UciTestSupport.FIT.received.get(UciTestSupport.FIT.received.size() - 1);
        assertEquals(request.getMessageid(), atFit.getMessageid());
        assertEquals("4213000000001234", atFit.findFieldByName("TARJETA").getValue());
    }

    @Test
    public void pinPadWithoutCardAnswersInvalidPanAndStops() throws Exception {
        int atFit = UciTestSupport.FIT.received.size();
        // An empty card from the agent must stop the request with code PINPAD before FIT. The
        // finally block restores the card other tests rely on.
        AGENT.card = "";
        try {
            Detail answer = UciTestSupport.send(request("04", "9001", "CON"));
            assertEquals("PINPAD", answer.getResponse().getCode());
            assertEquals("-->PAN INVALIDA...", answer.getResponse().getUserMessage());
            assertEquals(atFit, UciTestSupport.FIT.received.size());
        } finally {
            AGENT.card = "4213000000001234";
        }
    }

    @Test
    public void chequeFrameReachesTheAgent() throws Exception {
        Detail request = request("03", "6411", "MAN");
        request.setArea("015");
        request.findFieldByNameCreate("BENEFICIARIO").setValue("JUAN PEREZ");
        request.findFieldByNameCreate("COD_BCR").setValue("007");
        Table fin = new Table("FINANCIERO", "FINANCIERO");
        fin.setFinancial(true);
        Record item = new Record(0);
        item.findFieldByNameCreate("VALOR").setValue("1234.56");
        fin.addRecord(item);
        request.addTable(fin);
        int printed = AGENT.printed.size();
        long open = leftOpen();
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertTrue(leftOpen() <= open);
        assertEquals(printed + 1, AGENT.printed.size());
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The frame is fixed width: CP, the 40-character id, 03641101 (subsystem, transaction and
        // version), area 015 and bank code 007, 12 blanks, then the value padded to 15, the
        // beneficiary to 100, 1234.56 in words to 150, today's date and a closing ¸.
        assertEquals("CP" + id40(request) + "03641101" + "6010" + "9999" + "F1" + "015" + "007" + String.format("%12s", "")
                + String.format("%-15s", "1234.56") + String.format("%-100s", "JUAN PEREZ")
                + String.format("%-150s", "mil doscientos treinta y cuatro con 56/100") + date + "¸",
                AGENT.printed.get(printed));
    }

    @Test
    public void cashierBalanceIsFormattedAndReachesTheAgent() throws Exception {
        Detail request = request("04", "9300", "CON");
        // SAL_IMPRESION is one fixed-width text: padded header fields, the date 10122026 and time
        // 00153045, fixed amount fields, then two movement records built by CuadreTest.record,
        // each followed by 15 spaces.
        request.findFieldByNameCreate("SAL_IMPRESION").setValue(String.format("%-21s%-20s%s%s%-30s%-40s%-20s",
                "@BANCO DE COMERCIO", "CUADRE OPERATIVO", "10122026", "00153045", "AGENCIA CENTRO", "CAJERO UNO",
                "DOLARES") + "00000000500000" + "00000000020000" + "00000000010000" + "00000000300000"
                + "00000000150000" + "00000000030000" + "0000000012000+" + "+" + "02"
                + CuadreTest.record(3, 100000, "0010", "DEPOSITOS", 0, 0) + "               "
                + CuadreTest.record(1, 50000, "0020", "RETIROS", 2, 30000) + "               ");
        int printed = AGENT.printed.size();
        long open = leftOpen();
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertTrue(leftOpen() <= open);
        String frame = AGENT.printed.get(printed);
        // Same header layout as the cheque frame, with CO and 04930001.
        String header = "CO" + id40(request) + "04930001" + "9300" + "9999";
        assertEquals(header, frame.substring(0, header.length()));
        String report = frame.substring(header.length());
        // The agent gets formatted text, not the raw input: the leading @ is dropped, the date and
        // time become 10/12/2026 15:30:45, and amounts carry thousands separators and two
        // decimals.
        assertTrue(report, report.startsWith("BANCO DE COMERCIO           CUADRE OPERATIVO"));
        assertTrue(report, report.contains("AGENCIA CENTRO" + String.format("%27s", "") + "10/12/2026 15:30:45\n"));
        assertTrue(report, report.contains("  4      1,500.00       TOTAL MOVIMIENTO" + String.format("%20s", "") + "\n"));
        assertTrue(report, report.contains("TOTAL                 5,200.00      3,100.00       2,100.00 \n"));
    }
}
