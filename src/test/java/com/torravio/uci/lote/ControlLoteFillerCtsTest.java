/*
 * Loads CTS client-opening and mass-deposit files through transaction 8105 and checks what the
 * handler leaves behind. Each test writes its file to the input folder, sends a load request built
 * by LoteFiles, and then reads the lote row and the VALORCONSTANTE of the mapping rows of the
 * structure. The deposit tests use two employer accounts: one that accepts a total of 999.99 and
 * refuses 1000.00, and one that is refused with a single cent.
 */
package com.torravio.uci.lote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** ControlLoteFillerCts: CTS client opening and mass deposit files, checked against the employer account. */
public class ControlLoteFillerCtsTest {

    /**
     * Empties both lote folders so files left by another test are not picked up.
     */
    @Before
    public void setUp() {
        LoteFiles.clean();
    }

    /** VALORCONSTANTE of the CTS mappings, by TABLA.CAMPO. */
    private static Map<String, Object> constants(String pOrigin) throws Exception {
        // The key is TABLA and CAMPO joined by a dot, and a NULL TABLA becomes the text "null",
        // hence keys such as "null.EMPLEADOR". When two rows give the same key, the later one
        // overwrites the earlier.
        Map<String, Object> m = new HashMap<String, Object>();
        for (Object[] r : LoteFiles.rows("SELECT TABLA, CAMPO, VALORCONSTANTE FROM TMAPPINGDESTINY WHERE CESTRUCTURA_ORIGEN = ?", pOrigin)) {
            m.put(r[0] + "." + r[1], r[2]);
        }
        return m;
    }

    /** A deposit line: the amount is in characters 12..23. */
    private static String deposit(String pAccount, String pAmount) {
        // The account is left-aligned in 12 characters and the amount right-aligned in 11;
        // "600.00" gets five leading spaces, so each line has 23 characters.
        return String.format("%-12s%11s", pAccount, pAmount);
    }

    @Test
    public void openingFileRewritesTheMappingConstantsAndIsLoaded() throws Exception {
        LoteFiles.write("apertura.txt", "CLIENTE 1", "CLIENTE 2");
        // The pairs after the lote type are extra name/value fields of the request that the
        // handler reads.
        Detail answer = UciTestSupport.send(LoteFiles.load("8105", "apertura.txt", "apertura_clientes", "APERTURA",
                "PRODUCTO", "P01", "GRUPOPROD", "G01", "MONEDA", "USD", "USUARIO", "OPER1", "SUCURSAL", "1", "OFICINA", "3",
                "OFICIAL", "OFI1", "TBANCA", "PER", "SEGMENTO", "SEG1", "EMPLEADOR", "EMP9"));
        assertEquals("0", answer.getResponse().getCode());
        Object[] lote = LoteFiles.lote("APERTURA");
        // The answer carries the number of the lote just created.
        assertEquals(lote[0].toString(), answer.findFieldByName("NUMERO_AUTOLOTE").getValue().toString());
        // COMENTARIOS joins product, product group and currency with '-'.
        assertEquals("P01-G01-USD", lote[3]);
        assertEquals(2, LoteFiles.lines(lote).size());
        Map<String, Object> c = constants("apertura_clientes");
        assertEquals("P01", c.get("TCUENTA.CPRODUCTO"));
        assertEquals("G01", c.get("TCUENTA.CGRUPOPRODUCTO"));
        // EMPLEADOR has no table, so its key starts with "null.".
        assertEquals("EMP9", c.get("null.EMPLEADOR"));
        assertEquals("OFI1", c.get("TPERSONA.CUSUARIO_OFICIALPERSONA"));
        assertEquals("PER", c.get("TCUENTA.CTIPOBANCA"));
        assertEquals("3", c.get("TCUENTA.COFICINA_APERTURA"));
    }

    @Test
    public void depositWithinTheEmployerBalanceIsLoaded() throws Exception {
        // The lines total 999.99; the refusal test differs by one cent (1000.00), so the two tests
        // together place the limit for account 0020000001 between those sums.
        LoteFiles.write("cts.txt", deposit("0040000001", "600.00"), deposit("0040000002", "399.99"));
        Detail answer = UciTestSupport.send(LoteFiles.load("8105", "cts.txt", "abono_masivo_cts", "CTS",
                "PORCENT", "100", "CUENTADEBITO", "0020000001"));
        assertEquals("0", answer.getResponse().getCode());
        // For CTS the lote COMENTARIOS holds the percentage sent.
        assertEquals("100", LoteFiles.lote("CTS")[3]);
        Map<String, Object> c = constants("abono_masivo_cts");
        assertEquals("100", c.get("null.PORCENTAJE"));
        assertEquals("0020000001", c.get("null.CUENTAEMPLEADOR"));
    }

    @Test
    public void depositOverTheBalanceOrFromAnAccountNotOperativeIsRefused() throws Exception {
        LoteFiles.write("cts.txt", deposit("0040000001", "600.00"), deposit("0040000002", "400.00"));
        Detail answer = UciTestSupport.send(LoteFiles.load("8105", "cts.txt", "abono_masivo_cts", "CTSMAYOR",
                "PORCENT", "100", "CUENTADEBITO", "0020000001"));
        // The over-limit file is refused with the general error code and a message about the
        // available amount.
        assertEquals("UCIERR", answer.getResponse().getCode());
        assertTrue(answer.getResponse().getUserMessage().contains("MAYOR AL DISPONIBLE"));
        LoteFiles.write("cts.txt", deposit("0040000001", "1.00"));
        // A single cent from account 0020000002 is refused for the account's condition, not for
        // the amount.
        answer = UciTestSupport.send(LoteFiles.load("8105", "cts.txt", "abono_masivo_cts", "CTSBLOQ",
                "PORCENT", "100", "CUENTADEBITO", "0020000002"));
        assertEquals("UCIERR", answer.getResponse().getCode());
        assertTrue(answer.getResponse().getUserMessage().contains("CONDICION OPERATIVA NORMAL"));
        // A refused file must not leave a lote row behind.
        assertEquals(null, LoteFiles.lote("CTSBLOQ"));
    }
}
