/*
 * Converts FML messages to Detail and back. ParserMensaje reads the XML, MensajeXML2Detail builds
 * the Detail, and Detail2MensajeXML writes a MensajeXml from a Detail. Field codes such as 1101
 * map to table columns through configuration rows, so the support server must be loaded first.
 * toDetail wraps a header fragment and a detail fragment in MENSAJE/ENCABEZADO/DETALLE, and dato
 * writes one DATO element. items flattens a block's or result's entries into class, name, value
 * and criterion order, so a whole block can be compared as one string.
 */
package com.torravio.uci.core.fml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.TorraVio.xml.Mensaje.Bloque;
import com.TorraVio.xml.Mensaje.Campo;
import com.TorraVio.xml.Mensaje.Criterio;
import com.TorraVio.xml.Mensaje.DatoGeneral;
import com.TorraVio.xml.Mensaje.MensajeXml;
import com.TorraVio.xml.Parser.ParserMensaje;
import com.torravio.common.FileHelper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.fit.uci.Requests;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mensajes FML <-> Detail con los campos consultables de fml.sql y las claves de security.properties. */
public class FmlTest {

    @BeforeClass
    public static void startServer() {
        // Referencing the field is what loads the support class before any conversion reads
        // configuration rows.
        assertNotNull(UciTestSupport.FIT); // servidor y base en memoria con las filas de configuracion
    }

    private static Detail toDetail(String pHeader, String pDetalle) throws Exception {
        return new MensajeXML2Detail(ParserMensaje.parseString("<MENSAJE><ENCABEZADO>" + pHeader
                + "</ENCABEZADO><DETALLE>" + pDetalle + "</DETALLE></MENSAJE>")).toDetail();
    }

    private static String dato(String pNombre, String pValor) {
        return "<DATO nombre='" + pNombre + "' valor='" + pValor + "'/>";
    }

    private static List<String> items(List<?> pItems) {
        List<String> list = new ArrayList<String>();
        for (Object o : pItems) {
            DatoGeneral d = (DatoGeneral) o;
            // The order suffix is added only for a Criterio whose order is set.
            list.add(d.getClass().getSimpleName() + " " + d.getNombre() + "=" + d.getValor()
                    + (d instanceof Criterio && ((Criterio) d).getOrden() != null ? " orden " + ((Criterio) d).getOrden() : ""));
        }
        return list;
    }

    @Test
    public void exampleRequestAndItsAnswerConvertBothWays() throws Exception {
        Detail request = new MensajeXML2Detail(ParserMensaje.parseString(FileHelper.readFile("examples/rq.fml"))).toDetail();
        assertEquals("04", request.getSubsystem());
        assertEquals("CON", request.getType());
        // The password arrives encrypted, so it is compared with Decrypt.encrypt of the plain
        // text.
        assertEquals(new Decrypt().encrypt("clave01"), request.getPassword());
        assertEquals("WEB", request.findFieldByName("ORIGEN").getValue());
        Table table = request.getTables().get(0);
        assertEquals("TCUENTA", table.getName());
        assertEquals("tcuenta1", table.getAlias());
        Criterion person = table.getCriteria().get(0);
        // A criterion on another table is named with that table and column joined by "+".
        assertEquals("TCUENTASPERSONA+CPERSONA =1001", person.getName() + " " + person.getCondition() + person.getValue());
        Criterion name = table.getCriteria().get(1);
        assertEquals("NOMBRECUENTA likeAHORROS% 1", name.getName() + " " + name.getCondition() + name.getValue() + " " + name.getOrder());
        assertEquals(1, table.getRecordCount());
        // One record with four fields.
        assertEquals(4, table.getRecords().get(0).getFields().size());

        Detail answer = UciTestSupport.send(request);
        // A known account value lets the output field 1101 be checked.
        answer.getTables().get(0).getRecords().get(0).findFieldByName("CCUENTA").setValue("0410000001");
        MensajeXml message = Detail2MensajeXML.convert(answer);
        assertEquals("04", message.getValor("SUB", MensajeXml.ENCABEZADO));
        assertEquals("6001", message.getValor("TRN", MensajeXml.ENCABEZADO));
        assertEquals("WEB-0001", message.getValor("MSG", MensajeXml.ENCABEZADO));
        Bloque block = (Bloque) message.detalle[0].get(0);
        assertEquals("1 1 1", block.getNroBloque() + " " + block.getNroRegistros() + " " + block.getNroPagina());
        // Criteria come first in the block, then the fields in code order, and fields without a
        // value print null.
        assertEquals("[Criterio 1201=1001, Criterio 1104=AHORROS% orden 1, Campo 1101=0410000001, Campo 1102=null, "
                + "Campo 1103=null, Campo 1104=null]", items(block.campos).toString());
        // The second block carries the detail-level field ORIGEN.
        Bloque control = (Bloque) message.detalle[0].get(1);
        assertEquals("[Campo ORIGEN=WEB]", items(control.campos).toString());
        // The same COD 111006 appears in pagingRules when the table has no more pages.
        assertEquals("[DatoGeneral ODB=ORIGEN, DatoGeneral NRO=WEB, DatoGeneral COD=111006, "
                + "DatoGeneral DSC=TRANSACCION REALIZADA CORRECTAMENTE]", items(message.resultado).toString());
    }

    @Test
    public void unknownFieldCodeGetsFml000AndRepeatedFieldsStartRecords() throws Exception {
        try {
            // The unknown code 9999 raises FML000 even though the valid 1101 comes before it.
            toDetail(dato("TIP", "CON"), "<BLOQUE numero='1'><CAMPO nombre='1101'/><CAMPO nombre='9999'/></BLOQUE>");
            fail("codigo inexistente");
        } catch (TorravioException e) {
            assertEquals("FML000", e.getCode());
        }
        // The criterion FILTRO becomes a detail field. The repeated 1101 opens a second record,
        // and ' 01 ' is trimmed.
        Detail detail = toDetail(dato("TIP", "MAN"), "<BLOQUE numero='1'><CRITERIO nombre='FILTRO' valor='X'/>"
                + "<CAMPO nombre='1101' nuevoValor=' 01 '/><CAMPO nombre='1104' valor='a' nuevoValor='b'/>"
                + "<CAMPO nombre='1101' nuevoValor='02'/><CAMPO nombre='1104' nuevoValor='c'/></BLOQUE>");
        assertEquals("X", detail.findFieldByName("FILTRO").getValue());
        List<Record> records = detail.getTables().get(0).getRecords();
        assertEquals(2, records.size());
        assertEquals("01", records.get(0).getValue("CCUENTA"));
        Field name = records.get(0).findFieldByName("NOMBRECUENTA");
        // Both the new value b and the old value a come out upper-cased.
        assertEquals("B A", name.getValue() + " " + name.getOldValue());
        assertEquals("02", records.get(1).getValue("CCUENTA"));

        // campo de otra tabla con dependencia de columna con '_': su nombre lleva el sufijo y repetido abre registro
        Requests.sql("INSERT INTO TCONSULTABLEFIELDID (PK, TABLABASE, CAMPOBASE, TIPODATOBASE, UPPERCASE)"
                + " VALUES (1202, 'TCUENTASPERSONA', 'CPERSONA_COMPANIA', 'NUMBER', '0')");
        String block = "";
        for (String n : new String[] {"1", "2"}) {
            // Each pass adds 1201 with a 1202 dependency, then 1101 and 1104, so the second 1201
            // opens record two.
            block += "<CAMPO nombre='1201' nuevoValor='100" + n + "'><DEPENDENCIA nombre='1202' nuevoValor='2'/></CAMPO>"
                    + "<CAMPO nombre='1101' nuevoValor='0" + n + "'/><CAMPO nombre='1104' nuevoValor='c'/>";
        }
        records = toDetail(dato("TIP", "MAN"), "<BLOQUE numero='1'>" + block + "</BLOQUE>").getTables().get(0).getRecords();
        assertEquals(2, records.size());
        // Record two's 1201 value, 1002, is found under the name with the dependency column.
        assertEquals("1002", records.get(1).getValue("TCUENTASPERSONA+CPERSONA_COMPANIA"));
    }

    @Test
    public void headerRules() throws Exception {
        // For IMG the header gives VER 09 as version "01", an empty ROL as a null role and CIO as
        // company 2. The accounting date comes from FTR, and NPW is encrypted.
        Detail detail = toDetail(dato("TIP", "IMG") + dato("VER", "09") + dato("NOI", "3") + dato("ROL", "")
                + dato("CIO", "2") + dato("FCN", "2025-01-01") + dato("FTR", "2025-04-30") + dato("NPW", "nueva"), "");
        assertEquals("01", detail.getVersion());
        assertEquals("3", detail.findFieldByName("NOI").getValue());
        assertNull(detail.getRole());
        assertEquals(Integer.valueOf(2), detail.getCompany());
        assertEquals("2025-04-30", String.valueOf(detail.getAccountingdate()));
        assertEquals(new Decrypt().encrypt("nueva"), detail.getNewpassword());
        // NOI is kept only when TIP has already been read.
        assertNull(toDetail(dato("NOI", "3") + dato("TIP", "IMG"), "").findFieldByName("NOI")); // TIP va primero

        MensajeXml message = new MensajeXml(1);
        // Writing the header back puts the accounting date in FCN, an empty ROL for a null role,
        // NOI kept for IMG and an empty TOPX.
        message.encabezado = Detail2MensajeXML.getEncabezado(detail);
        assertEquals("2025-04-30", message.getValor("FCN", MensajeXml.ENCABEZADO));
        assertEquals("", message.getValor("ROL", MensajeXml.ENCABEZADO));
        assertEquals("3", message.getValor("NOI", MensajeXml.ENCABEZADO));
        assertEquals("", message.getValor("TOPX", MensajeXml.ENCABEZADO));
        // For type FRM, NOI is not written back to the header.
        Detail form = toDetail(dato("TIP", "FRM") + dato("NOI", "3"), "");
        form.setResponse(new GeneralResponse("0", "OK"));
        message = Detail2MensajeXML.convert(form);
        assertEquals("FRM", message.getValor("TIP", MensajeXml.ENCABEZADO));
        assertNull(message.getValor("NOI", MensajeXml.ENCABEZADO));
    }

    @Test
    public void pagingRules() throws Exception {
        // The block's numero, registros and pagina become the table's block number, requested
        // records and page number.
        Detail detail = toDetail(dato("TIP", "CON"), "<BLOQUE numero='2' registros='5' pagina='3'><CAMPO nombre='1101'/></BLOQUE>");
        Table table = detail.getTables().get(0);
        assertEquals("2 5 3", table.getIBloque() + " " + table.getRequestedRecords() + " " + table.getPageNumber());
        detail.setResponse(new GeneralResponse("0", "OK"));
        // COD is 111006 without more pages, "0" once there are more pages, and 111006 again when
        // the table is read-only.
        assertEquals("111006", Detail2MensajeXML.convert(detail).getValor("COD", MensajeXml.RESULTADO));
        table.setHasMorePages("1");
        assertEquals("0", Detail2MensajeXML.convert(detail).getValor("COD", MensajeXml.RESULTADO));
        table.setReadonly(true);
        assertEquals("111006", Detail2MensajeXML.convert(detail).getValor("COD", MensajeXml.RESULTADO));
        // For type REP with no page number the code is "0", and the block is written as number 2,
        // one record, page 1.
        detail.setType("REP");
        table.setPageNumber(null);
        MensajeXml report = Detail2MensajeXML.convert(detail);
        assertEquals("0", report.getValor("COD", MensajeXml.RESULTADO));
        Bloque block = (Bloque) report.detalle[0].get(0);
        assertEquals("2 1 1", block.getNroBloque() + " " + block.getNroRegistros() + " " + block.getNroPagina());
    }

    @Test
    public void blockPasswordsAreEncryptedOnlyForConfiguredTransactions() throws Exception {
        // A criterion PWDACTUAL and field 1301, which the records hold as CLAVE.
        String block = "<BLOQUE numero='1'><CRITERIO nombre='PWDACTUAL' valor='vieja'/>"
                + "<CAMPO nombre='1301' nuevoValor='nueva'/></BLOQUE>";
        // Under 01/2001 both passwords are encrypted; under 01/2002 both stay as sent.
        Detail detail = toDetail(dato("SUB", "01") + dato("TRN", "2001") + dato("TIP", "MAN"), block);
        Decrypt decrypt = new Decrypt();
        assertEquals(decrypt.encrypt("vieja"), detail.findFieldByName("PWDACTUAL").getValue());
        assertEquals(decrypt.encrypt("nueva"), detail.getTables().get(0).getRecords().get(0).getValue("CLAVE"));
        detail = toDetail(dato("SUB", "01") + dato("TRN", "2002") + dato("TIP", "MAN"), block);
        assertEquals("vieja", detail.findFieldByName("PWDACTUAL").getValue());
        assertEquals("nueva", detail.getTables().get(0).getRecords().get(0).getValue("CLAVE"));
    }
}
