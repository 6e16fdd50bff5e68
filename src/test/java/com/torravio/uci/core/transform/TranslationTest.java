/*
 * Exercises the message parsers and the Mapper against structures and mappings that the class
 * setup inserts once before all tests. Separator-delimited and fixed-width frames are parsed by
 * PlainParser or PlainParserDate. Through Mapper they become a Detail read by a DetailParser, and
 * the reverse path serializes a Detail back to a frame so a round trip can be compared with its
 * input. The ISO cases parse whole ISO 8583 strings, look fields up by bit number, check exact
 * reserialization, and change a reply through a BitSetter. The SEP, PIPE, TIPOS and RESTO rows
 * must exist before any parser is built for those structures.
 */
package com.torravio.uci.core.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.BitSetter;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.ISOParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.ParserISO8583;
import com.torravio.uci.core.transform.parser.PlainMessage;
import com.torravio.uci.core.transform.parser.PlainParser;
import com.torravio.uci.core.transform.parser.PlainParserDate;
import com.torravio.uci.core.transform.parser.iso.ISONetworkInformationCodes;

import java.sql.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** Parsers y Mapper sobre las estructuras de Tmessagestructure(fields) y Tmappingdestiny/Tmappingoriginfield. */
public class TranslationTest {

    /**
     * Fixed-width pieces of 2, 4, 2, 3, 12, 10 and 12 characters, 45 in all, so VALOR starts at
     * offset 33. The assertions show PLANO6001 reads them as subsystem, transaction, an unchecked
     * piece, type, message id, CUENTA and VALOR.
     */
    private static final String FRAME = "04" + "6001" + "01" + "MAN" + "000000000123" + "0012345678" + "000000010.25";

    @BeforeClass
    public static void rows() throws Exception {
        // Reading the static field loads UciTestSupport and runs its static initialization before
        // the first insert below.
        UciTestSupport.FIT.getClass();
        // estructura separada por ';' y su mapeo a "0": copia con valor por defecto y fecha con DateFormat
        sql("INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA, CARACTERDEFIN) VALUES ('SEP', TIMESTAMP '2999-12-31 00:00:00', 59)");
        // SEP has no positions or lengths, so its three fields are cut only by the separator (59
        // is ';') in the given order.
        sql("INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN) VALUES"
                + " ('SEP', TIMESTAMP '2999-12-31 00:00:00', 'CUENTA', 1), ('SEP', TIMESTAMP '2999-12-31 00:00:00', 'OFICINA', 2),"
                + " ('SEP', TIMESTAMP '2999-12-31 00:00:00', 'FECHA', 3)");
        // Both copy rows share the destination name 'ctl:{CAMPO}'; the assertions later find
        // OFICINA and CUENTA in the Detail under their own names. The OFICINA row carries
        // VALORCONSTANTE 'MATRIZ', which fills the field when the frame leaves it empty.
        sql("INSERT INTO TMAPPINGDESTINY (CESTRUCTURA_DESTINO, CESTRUCTURA_ORIGEN, CNOMBRE_DESTINO, REGISTRO_DESTINO, SECUENCIA,"
                + " CAMPO, VALORCONSTANTE, CLASE, OPERACION) VALUES ('0', 'SEP', 'ctl:{CAMPO}', 0, 1, 'OFICINA', 'MATRIZ', NULL, 'C'),"
                + " ('0', 'SEP', 'ctl:{CAMPO}', 0, 2, 'CUENTA', NULL, NULL, 'C'),"
                + " ('0', 'SEP', 'accountingdate', 0, 1, NULL, NULL, 'com.torravio.uci.core.transform.mapping.DateFormat', 'T')");
        // The second origin row uses '{CAMPO}' with CAMPO = 'CUENTA'. The date row takes FECHA as
        // the input of the DateFormat class named in the mapping.
        sql("INSERT INTO TMAPPINGORIGINFIELD (CESTRUCTURA_DESTINO, CESTRUCTURA_ORIGEN, CNOMBRE_DESTINO, REGISTRO_DESTINO, SECUENCIA,"
                + " CNOMBRE_ORIGEN, ORDEN, CAMPO) VALUES ('0', 'SEP', 'ctl:{CAMPO}', 0, 1, 'OFICINA', 1, NULL),"
                + " ('0', 'SEP', 'ctl:{CAMPO}', 0, 2, '{CAMPO}', 1, 'CUENTA'), ('0', 'SEP', 'accountingdate', 0, 1, 'FECHA', 1, NULL)");
        // separadas por '|' (PlainParser y, por tipo de registro, PlainParserDate) y una de ancho fijo con un campo hasta el final
        sql("INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA, CARACTERDEFIN) VALUES ('PIPE', TIMESTAMP '2999-12-31 00:00:00', 124),"
                + " ('TIPOS', TIMESTAMP '2999-12-31 00:00:00', 124), ('RESTO', TIMESTAMP '2999-12-31 00:00:00', NULL)");
        // The INSERT ... SELECT over a VALUES list with the aliases T(E, C, N, P, L, V) writes all
        // eight field rows with one shared FHASTA. In RESTO, TEXTO starts at position 3 with
        // length -1, which the test later shows takes the rest of the frame.
        sql("INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN, POSICIONDEINICIO, LONGITUD, VALORINICIAL)"
                + " SELECT E, TIMESTAMP '2999-12-31 00:00:00', C, N, P, L, V FROM (VALUES ('PIPE', 'CUENTA', 1, NULL, NULL, NULL),"
                + " ('PIPE', 'OFICINA', 2, NULL, NULL, NULL), ('PIPE', 'FECHA', 3, NULL, NULL, NULL), ('TIPOS', 'TIPO', 1, NULL, NULL, 'D'),"
                + " ('TIPOS', 'CUENTA', 2, NULL, NULL, 'D'), ('TIPOS', 'NOTA', 3, NULL, NULL, NULL), ('RESTO', 'CODIGO', 1, 1, 2, NULL),"
                + " ('RESTO', 'TEXTO', 2, 3, -1, NULL)) T(E, C, N, P, L, V)");
    }

    /**
     * Each statement gets its own transaction and is committed at once, so every insert is visible
     * before the next one runs.
     */
    private static void sql(String pSql) {
        Helper.beginTransaction();
        Helper.getSession().createSQLQuery(pSql).executeUpdate();
        Helper.commitTransaction();
    }

    /**
     * Goes Detail to DetailParser to Mapper to a PLANO6001 PlainParser and returns the serialized
     * frame; the tests compare it with FRAME.
     */
    private static String toFrame(Detail pDetail) throws Exception {
        DetailParser dp = new DetailParser();
        dp.parse(pDetail);
        return (String) new Mapper(dp, new PlainParser("PLANO6001")).getDestiny().serialize();
    }

    @Test
    public void plainFrameTurnsIntoTheMappedDetailAndBack() throws Exception {
        // The assertions show that the third argument ends up as the company and that the frame's
        // pieces fill the header and the named fields.
        Detail detail = new PlainMessage("PLANO6001", FRAME, 2, "1", "0", "", "6001", "T001", "PC").toDetail();
        assertEquals("04", detail.getSubsystem());
        assertEquals("6001", detail.getTransaction());
        assertEquals("MAN", detail.getType());
        assertEquals(Integer.valueOf(2), detail.getCompany());
        assertEquals("000000000123", detail.getMessageid());
        assertEquals("0012345678", detail.findFieldByName("CUENTA").getValue());
        assertEquals("000000010.25", detail.findFieldByName("VALOR").getValue());
        // Serializing the parsed Detail must rebuild the identical 45-character frame.
        assertEquals(FRAME, toFrame(detail));
    }

    @Test
    public void fixedWidthFieldsArePaddedCutAndMissingOnesFilled() throws Exception {
        Detail detail = UciTestSupport.detail("04", "6001", "01", "MAN");
        detail.setMessageid("123");
        detail.findFieldByNameCreate("CUENTA").setValue("991234567890");
        // Trace: message id "123" is left-padded with zeros to 12 characters, giving
        // "000000000123". The 12-character account "991234567890" is cut to its first 10, giving
        // "9912345678". VALOR, never set, becomes 12 zeros.
        assertEquals("04600101MAN000000000123" + "9912345678" + "000000000000", toFrame(detail));

        PlainParser pp = new PlainParser("PLANO6001");
        pp.parse(FRAME);
        assertEquals("000000000123", pp.getFieldValue("MENSAJE"));
        assertEquals("000000000123", pp.getId());
        try {
            // With 40 characters, VALOR (offset 33, length 12) finds only 7, so parsing fails and
            // the message names that field.
            pp.parse(FRAME.substring(0, 40));
            fail("una trama corta no se puede leer");
        } catch (Exception e) {
            assertEquals("Error al Parsear VALOR", e.getMessage());
        }
    }

    @Test
    public void separatedFrameIsMappedWithDefaultsAndDateTransform() throws Exception {
        PlainParser pp = new PlainParser("SEP");
        // The empty middle slot reads as null rather than "", yet serializing writes the empty
        // slot back, so the text is unchanged.
        pp.parse("0012345678;;01/02/2025");
        assertNull(pp.getFieldValue("OFICINA"));
        assertEquals("0012345678;;01/02/2025", pp.serialize());
        // Trace: OFICINA is null and takes 'MATRIZ', CUENTA is copied, and "01/02/2025" is read
        // day first, giving 1 February 2025.
        Detail detail = (Detail) new Mapper(pp, new DetailParser()).getDestiny().serialize();
        assertEquals("MATRIZ", detail.findFieldByName("OFICINA").getValue());
        assertEquals("0012345678", detail.findFieldByName("CUENTA").getValue());
        assertEquals(Date.valueOf("2025-02-01"), detail.getAccountingdate());

        pp = new PlainParser("SEP");
        // A year-first date does not fit that pattern. The Mapper constructor fails with a message
        // naming the destination field and a UCIException cause carrying the code.
        pp.parse("0012345678;CENTRO;2025-02-01");
        try {
            new Mapper(pp, new DetailParser());
            fail("fecha invalida");
        } catch (Exception e) {
            assertEquals("Campo: accountingdate", e.getMessage());
            assertEquals("DATE001", ((UCIException) e.getCause()).getCode());
        }
    }

    @Test
    public void pipeSeparatorAndRestOfMessageField() throws Exception {
        PlainParser pp = new PlainParser("PIPE");
        // 124 is '|'. The trailing separator leaves FECHA empty while OFICINA still gets "CENTRO".
        pp.parse("0012345678|CENTRO|");
        assertEquals("CENTRO", pp.getFieldValue("OFICINA"));
        PlainParserDate pd = new PlainParserDate("TIPOS");
        // TIPOS gives TIPO and CUENTA the VALORINICIAL 'D'; the line starts with that 'D', and the
        // next field is read as CUENTA.
        pd.parse("D|0012345678");
        assertEquals("0012345678", pd.getFieldValue("CUENTA"));

        pp = new PlainParser("RESTO");
        // CODIGO takes the first two characters and TEXTO, with length -1, everything after them.
        pp.parse("01TEXTO LIBRE");
        assertEquals("TEXTO LIBRE", pp.getFieldValue("TEXTO"));
        pd = new PlainParserDate("RESTO");
        pd.setFieldValue("CODIGO", "01");
        pd.setFieldValue("TEXTO", "LIBRE");
        // The argument of fail is built first, so serialize must throw UCIException with code ERR
        // for both parsers; if it returned, the AssertionError from fail would not be caught and
        // the test would fail.
        for (Parser parser : new Parser[] {pp, pd}) {
            try {
                fail("trama incompleta " + parser.serialize());
            } catch (UCIException e) {
                assertEquals("ERR", e.getCode());
            }
        }
    }

    @Test
    public void detailTableRecordsSurviveParseAndSerialize() throws Exception {
        Detail detail = UciTestSupport.detail("04", "6001", "01", "MAN");
        Table table = new Table("TCUENTA", "TCUENTA");
        // Two records are added, so the round trip has to keep more than one record and their
        // order.
        for (String account : new String[] {"0012345678", "0098765432"}) {
            Record r = new Record();
            r.addField(new Field("CCUENTA", account));
            table.addRecord(r);
        }
        detail.addTable(table);
        DetailParser dp = new DetailParser();
        dp.parse(detail);
        Table out = ((Detail) dp.serialize()).findTableByName("TCUENTA");
        assertEquals(2, out.getRecords().size());
        // Record number 1 must be the second account added.
        assertEquals("0098765432", out.findRecordByNumber(1).getValue("CCUENTA"));
    }

    @Test
    public void isoMessageFollowsItsBitmaps() throws Exception {
        String data = "ISO0150000450420B23880012EA18018000000421600000000200000000000020005172049380058381656070517051709021583331346412020000912330013=491210110059630000000027200058372072830003        ** REVERSAL FOR LATE/UNSOL RESPONSE **  000840016DFSBTES3+0000000013C055TES30000P020000000000272005171656070005170000000000000000000000000000000000000000000000000000090215833311204140827610000";
        ISOParser iso = new ISOParser();
        iso.parse(data);
        assertEquals("0420", iso.getFieldValue("MESSAGE-TYPE"));
        // A bit absent from the bitmap gives null, not an empty string.
        assertNull(iso.getFieldValue("B2"));
        assertEquals("6412020000912330013=49121011005963", iso.getFieldValue("B35"));
        assertEquals("041408276100", iso.getFieldValue("B102"));
        // Every field is written back in bitmap order, so the whole string must match the input
        // character for character.
        assertEquals(data, iso.serialize());
        String logon = "ISO015000045" + "0800" + "0220000000000000" + "0517204938" + "005838"; // sin mapa secundario
        iso = new ISOParser();
        // With no secondary bitmap, field 11 follows straight after the primary one.
        iso.parse(logon);
        assertEquals("005838", iso.getFieldValue("B11"));
        assertEquals(logon, iso.serialize());

        String m800 = (String) ISOParser.make0800(ISONetworkInformationCodes.LOGON).serialize();
        // The expected start has 3 + 9 + 4 + 16 + 16 = 48 characters, so the length check leaves
        // 19 more after the two bitmaps.
        assertTrue(m800, m800.startsWith("ISO" + "000000000" + "0800" + "8220000000000000" + "0400000000000000"));
        assertTrue(m800, m800.endsWith("001") && m800.length() == 67);

        String request = "ISO" + "01" + "50" + "000" + "4" + "0" + "0200" + "3220000008800001"
                + "011000" + "000000001500" + "1210104512" + "000077" + "000000000077" + "ATM0001         " + "0123456789ABCDEF";
        // getDataValue takes the field number of the request below.
        ParserISO8583 parser = new ParserISO8583("A");
        parser.parse(request);
        assertEquals("000000001500", parser.getDataValue(4));
        // Field 41 is sent padded with spaces to 16 characters, and the value is read without that
        // padding.
        assertEquals("ATM0001", parser.getDataValue(41));
        assertEquals("0123456789ABCDEF", parser.getDataValue(64));
        // After the BitSetter is set, serialize builds the reply and not the request.
        BitSetter setter = new BitSetter();
        setter.setResponseCode("051");
        parser.setBitSetter(setter);
        // In the reply the header digit goes from 0 to 5, the type becomes 0210, and the code
        // "051" appears as "05" before field 41. Field 64 is no longer written, and the bitmap
        // differs from the request's.
        assertEquals("ISO" + "01" + "50" + "000" + "4" + "5" + "0210" + "322000000A800000" + "011000" + "000000001500" + "1210104512" + "000077"
                + "000000000077" + "05" + "ATM0001         ", parser.serialize());
    }
}
