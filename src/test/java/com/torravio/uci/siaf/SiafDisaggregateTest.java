/*
 * Checks how a 03 7210 request with an EXCHANGE table is disaggregated for SIAF. The request goes
 * through the UCI server, and the pending movements it leaves are read back from
 * Tmovementoutstandingexecution with a Hibernate query. The reported amount SAL_MONTO_REPORTE is
 * checked as well. The rounding case calls RouteToSiafDisaggregate directly instead of going
 * through the server. Helper.closeSession is called once each group of reads is done.
 */
package com.torravio.uci.siaf;

import static com.torravio.uci.siaf.SiafSupport.detail;
import static com.torravio.uci.siaf.SiafSupport.field;
import static com.torravio.uci.siaf.SiafSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Tmovementoutstandingexecution;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.fit.RequestData;
import com.torravio.uci.core.fit.uci.RouteToSiafDisaggregate;

import java.util.List;

import org.junit.Test;

public class SiafDisaggregateTest {

    /**
     * Builds one EXCHANGE record with the given currencies: a movement of 100.00, 110.00 in the
     * account's currency, buy quote 1.10 and sell quote 1.20. ORIGENDESTINO is left empty, and
     * pMore appends extra fields such as an authorization code.
     */
    private static String exchange(String pMovementCurrency, String pAccountCurrency, String pMore) {
        return field("MONEDAMOVIMIENTO", pMovementCurrency) + field("MONEDACUENTA", pAccountCurrency)
                + field("ORIGENDESTINO", "") + field("VALORMOVIMIENTO", "100.00") + field("VALORMONEDACUENTA", "110.00")
                + field("COTIZACIONCOMPRA", "1.10") + field("COTIZACIONVENTA", "1.20") + pMore;
    }

    @Test
    public void buySellRequestLeavesOnePendingMovementPerCurrencyPair() throws Exception {
        Detail request = detail("03", "7210", "MAN", field("CUENTA", "1100000001")
                + table("FINANCIERO", true, field("CODIGO", 1) + field("CUENTA", "1100000001") + field("VALOR", "100.00"))
                + table("EXCHANGE", false, exchange("EUR", "USD", ""), exchange("USD", "USD", ""),
                        exchange("USD", "EUR", field("CODIGOAUTORIZACION", "A1"))));
        Detail answer = UciTestSupport.send(request);
        // The user message is the assertion text, so a refusal shows its reason when the test
        // fails.
        assertEquals(answer.getResponse().getUserMessage(), "0", answer.getResponse().getCode());

        // venta (cuenta en otra moneda): valor x cotizacion de venta; queda el del ultimo movimiento
        assertEquals("120.00", answer.findFieldByName("SAL_MONTO_REPORTE").getStringValue());

        UtilHB util = new UtilHB("from com.torravio.hb.persistence.uci.Tmovementoutstandingexecution t"
                + " where t.pk.numeromensaje = :id order by t.pk.secuencia");
        util.setString("id", request.getMessageid());
        @SuppressWarnings("unchecked")
        List<Tmovementoutstandingexecution> rows = util.getList();
        // Three EXCHANGE records are expected to leave exactly two pending rows, read in secuencia
        // order.
        assertEquals(2, rows.size());
        // Row i must carry sendStructures[i] and origins[i]. The first row goes out with
        // SIAF_COMPVENT_C as origin O, and the second with SIAF_COMPVENT_AT as destination D.
        String[] sendStructures = {"SIAF_COMPVENT_C", "SIAF_COMPVENT_AT"};
        String[] origins = {"O", "D"};
        for (int i = 0; i < 2; i++) {
            Tmovementoutstandingexecution row = rows.get(i);
            assertEquals(Integer.valueOf(i + 1), row.getPk().getSecuencia());
            // Every row is queued as 03 6021 with transaction code 3070 and keeps the channel,
            // terminal and user that SiafSupport.detail puts on each request.
            assertEquals("03/6021/3070", row.getCsubsistema() + "/" + row.getCtransaccion() + "/" + row.getCodigotransaccion());
            assertEquals("PC/T001/USUARIO1", row.getCcanal() + "/" + row.getCterminal() + "/" + row.getCusuario());
            // Clob.getSubString is 1-based, so starting at 1 with the Clob's length reads the
            // whole stored XML message.
            String xml = row.getMensajexml().getSubString(1, (int) row.getMensajexml().length());
            assertTrue(xml, xml.contains("name=\"SEND_STR\" value=\"" + sendStructures[i] + "\""));
            assertTrue(xml, xml.contains("name=\"RECEIVE_STR\" value=\"SIAF_SAL_COMPVENT_C\""));
            assertTrue(xml, xml.contains("name=\"ORIGENDESTINO\" value=\"" + origins[i] + "\""));
            assertTrue(xml, xml.contains("name=\"COMPVTA\" value=\"O\""));
        }
        Helper.closeSession();

        // compra con la cuenta en moneda oficial: valor en la moneda de la cuenta
        answer = UciTestSupport.send(detail("03", "7210", "MAN",
                table("FINANCIERO", true, field("CODIGO", 1) + field("VALOR", "100.00"))
                        + table("EXCHANGE", false, exchange("EUR", "USD", ""))));
        // exchange() fixes VALORMONEDACUENTA at 110.00, and that account-currency value is what
        // the report amount must show here.
        assertEquals("110.00", answer.findFieldByName("SAL_MONTO_REPORTE").getStringValue());
    }

    @Test
    public void buyInTheOfficialCurrencyOfAnAmountWithoutCentsIsRoundedToCents() throws Exception {
        // destination transaction (05 7301): USD movement for an EUR account, 100 / 1.10 buy quote
        Detail request = detail("05", "7301", "MAN", table("FINANCIERO", true, field("CODIGO", 1) + field("VALOR", "100"))
                + table("EXCHANGE", false, exchange("USD", "EUR", "").replace("'100.00'", "'100'")));
        // The handler runs outside the server here, so the request is registered in RequestData by
        // hand before process() is called.
        RequestData.setRequest(request);
        RouteToSiafDisaggregate handler = new RouteToSiafDisaggregate();
        handler.setDetail(request);
        handler.process();
        // Worked: 100 / 1.10 = 90.9090..., which rounds to two decimals as 90.91.
        assertEquals("90.91", handler.getDetail().findFieldByName("SAL_MONTO_REPORTE").getStringValue());
        Helper.closeSession();
    }
}
