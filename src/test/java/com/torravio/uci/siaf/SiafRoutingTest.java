package com.torravio.uci.siaf;

import static com.torravio.uci.siaf.SiafSupport.detail;
import static com.torravio.uci.siaf.SiafSupport.field;
import static com.torravio.uci.siaf.SiafSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.stubs.Siaf;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.fit.uci.ExchangeRateSiaf;

import java.math.BigDecimal;

import org.junit.Test;

public class SiafRoutingTest {

    private static final String ITEM = table("FINANCIERO", true,
            field("CODIGO", 1) + field("CUENTA", "1100000001") + field("MONEDACUENTA", "USD") + field("VALOR", "0"));

    @Test
    public void paymentIsPreparedForSiaf() throws Exception {
        SiafSupport.AS400.getClass();
        Detail answer = UciTestSupport.send(detail("03", "7201", "MAN", "", field("VALOR", "150.25") + ITEM));
        assertEquals(answer.getResponse().getUserMessage(), "0", answer.getResponse().getCode());
        assertTrue(answer.findFieldByName("SECUENCIA").getStringValue().matches("\\d{5}"));
        assertTrue(answer.findFieldByName("DOCUMENTO").getStringValue().matches("\\d{10}"));
        assertEquals("150.25", answer.findTableByName("FINANCIERO").findRecordByNumber(0).findFieldByName("VALOR").getStringValue());
        assertEquals("SIAF_PAGO_ENT", answer.findFieldByName("SEND_STR").getStringValue());
        assertEquals("3010", answer.findFieldByName("TRN_SIAF").getStringValue());
        assertEquals("PAG", answer.findFieldByName("AGRUPAMIENTO").getStringValue());
    }

    @Test
    public void as400DownStopsThePaymentWithAs40001() throws Exception {
        SiafSupport.AS400.stop();
        try {
            Detail answer = UciTestSupport.send(detail("03", "7201", "MAN", "", field("VALOR", "1.00") + ITEM));
            assertEquals("AS400-01", answer.getResponse().getCode());
        } finally {
            SiafSupport.AS400 = Siaf.startDatabase();
        }
        Detail answer = UciTestSupport.send(detail("03", "7201", "MAN", "", field("VALOR", "1.00") + ITEM));
        assertEquals("back up", "0", answer.getResponse().getCode());
    }

    @Test
    public void exchangeRateAppliesBuyAndSellQuotes() throws Exception {
        // origen (TRANSACTIONID 03 7202 'O'): valor x compra / venta; la moneda oficial cotiza 1
        Detail d = rate("03", "7202", "1,000.00", "USD", "EUR", "1.10", "1.20", "");
        assertEquals(0, new BigDecimal("1100").compareTo((BigDecimal) d.findFieldByName("VALORMOVIMIENTO").getValue()));
        // compra/venta de divisas (tc*): destino del campo ORIGENDESTINO, valor x venta / compra
        d = rate("04", "3001", "100", "EUR", null, "1.10", "1.20", field("ORIGENDESTINO", "D"));
        assertEquals(0, new BigDecimal("120").compareTo((BigDecimal) d.findFieldByName("VALORMOVIMIENTO").getValue()));
        // misma moneda: sin cotizacion
        d = rate("03", "7202", "100", "EUR", "EUR", null, null, "");
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) d.findFieldByName("VALORMOVIMIENTO").getValue()));
    }

    @Test
    public void exchangeRateErrorsCarryTheirCode() throws Exception {
        Detail d = rate("03", "7202", "100", "USD", "EUR", null, "1.20", "");
        assertEquals("CAJ000", d.getResponse().getCode());
        assertTrue(d.getResponse().getUserMessage(), d.getResponse().getUserMessage().matches("MONEDA [A-Z]{3} NO REGISTRA COTIZACI.N"));
        d = rate("03", "7999", "100", "USD", "EUR", "1", "1", "");
        assertEquals("FIN002", d.getResponse().getCode());
        assertTrue(d.getResponse().getUserMessage().endsWith("SUBSISTEMA 03 TRANSACCION 7999 VERSION 01"));
    }

    private static Detail rate(String pSub, String pTrn, String pAmount, String pAccountCurrency, String pMovementCurrency,
            String pBuy, String pSell, String pMore) throws Exception {
        Detail d = detail("03", "7202", "MAN", "", field("SUBSISTEMA", pSub) + field("TRANSACCION", pTrn)
                + field("VERSION", "01") + field("MONTO", pAmount) + field("MONEDACUENTA", pAccountCurrency)
                + (pMovementCurrency == null ? "" : field("MONEDAMOVIMIENTO", pMovementCurrency))
                + (pBuy == null ? "<field name='COTIZACIONCOMPRA'/>" : field("COTIZACIONCOMPRA", pBuy))
                + (pSell == null ? "<field name='COTIZACIONVENTA'/>" : field("COTIZACIONVENTA", pSell)) + pMore);
        ExchangeRateSiaf handler = new ExchangeRateSiaf();
        handler.setDetail(d);
        handler.process();
        return handler.getDetail();
    }
}
