/*
 * Drives SIAF routing through the UCI server, and in a few cases through single handlers called
 * directly. It covers payments sent as a fixed-width frame and mapped back, and refusals that
 * start the overdraft transaction 04 9006 at FIT. It also covers currency payments on the online
 * queue, home-banking keys, an AS/400 outage and ExchangeRateSiaf's quote arithmetic. Frames are
 * read from Siaf.RECEIVED and FIT requests from FIT.received. Tests note a list's size before
 * sending so they inspect only entries that arrive afterwards.
 */
package com.torravio.uci.siaf;

import static com.torravio.uci.siaf.SiafSupport.detail;
import static com.torravio.uci.siaf.SiafSupport.field;
import static com.torravio.uci.siaf.SiafSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.stubs.Siaf;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.fit.uci.DetailProcess;
import com.torravio.uci.core.fit.uci.ExchangeRateSiaf;
import com.torravio.uci.core.fit.uci.RouteToSiaf;
import com.torravio.uci.core.fit.uci.RouteToSiafOnline;

import java.math.BigDecimal;

import org.junit.Test;

public class SiafRoutingTest {

    /**
     * One FINANCIERO record with item code 1 on the given account and a value of 0; the amount
     * itself travels at the top level as VALOR or MONTO.
     */
    private static String item(String pAccount) {
        return table("FINANCIERO", true, field("CODIGO", 1) + field("CUENTA", pAccount) + field("VALOR", "0"));
    }

    /** Payment 03 7202 of an amount in USD, paid in EUR at 1.10 (online queue: CONC 283). */
    private static Detail currencyPayment(String pAmount, String pAccount) throws Exception {
        // Worked: MONTO 100 at the buy quote 1.10 is the 110 that the online frame is expected to
        // carry; the sell quote 1.20 is present but not used for this payment.
        return detail("03", "7202", "MAN", field("CONC", "283") + field("SUBSISTEMA", "03") + field("TRANSACCION", "7202")
                + field("VERSION", "01") + field("MONTO", pAmount) + field("MONEDACUENTA", "USD") + field("MONEDAMOVIMIENTO", "EUR")
                + field("COTIZACIONCOMPRA", "1.10") + field("COTIZACIONVENTA", "1.20") + item(pAccount));
    }

    /**
     * Package-private so TermDepositNotesTest can reuse it; it throws an index error if no frame
     * has arrived yet.
     */
    static String lastFrame() {
        return Siaf.RECEIVED.get(Siaf.RECEIVED.size() - 1);
    }

    @Test
    public void paymentIsPreparedSentToSiafAndMappedBack() throws Exception {
        Detail request = detail("03", "7201", "MAN", field("VALOR", "150.25") + item("1100000001"));
        Detail answer = UciTestSupport.send(request);
        assertEquals(answer.getResponse().getUserMessage(), "0", answer.getResponse().getCode());
        assertEquals("1", answer.findFieldByName("__SIAF").getStringValue());
        assertEquals("0000", answer.findFieldByName("MENSAJE").getStringValue());
        // Worked: 1000.00 - 150.25 = 849.75, written zero-padded to 15 characters like the frame's
        // value.
        assertEquals("000000000849.75", answer.findFieldByName("SALDO").getStringValue());
        // trama: id (40), transaccion SIAF del rubro, cuenta, valor copiado de VALOR, secuencia (5) y referencia (10)
        String frame = lastFrame();
        // Frame layout: characters 0-39 hold the message id, left-justified and space-padded. Then
        // come 40-43 for the SIAF transaction 3010, 44-53 for the account and 54-68 for the value.
        // The value is zero-padded to 15 characters with its decimal point, so 150.25 becomes
        // 000000000150.25.
        assertEquals(String.format("%-40s", request.getMessageid()) + "3010" + "1100000001" + "000000000150.25", frame.substring(0, 69));
        // The last 15 characters must be a 5-digit sequence followed by a 10-digit reference, and
        // the sequence must be above zero.
        assertTrue(frame, frame.substring(69).matches("\\d{5}\\d{10}"));
        assertTrue(Integer.parseInt(frame.substring(69, 74)) > 0);
    }

    @Test
    public void refusedPaymentRunsTheOverdraftTransaction() throws Exception {
        // The overdraft request is expected to be the first Detail FIT records after this size.
        int fit = UciTestSupport.FIT.received.size();
        Detail answer = UciTestSupport.send(detail("03", "7201", "MAN", field("VALOR", "2000.00") + item("1100000002")));
        // 2000.00 against a 1000.00 balance is refused with 0087, and the refusal sends 04 9006
        // version 01 type MAN to FIT, flagged with SAL_REVERSO 1.
        assertEquals("0087", answer.getResponse().getCode());
        Detail overdraft = UciTestSupport.FIT.received.get(fit);
        assertEquals("04/9006/01/MAN", overdraft.getSubsystem() + "/" + overdraft.getTransaction() + "/"
                + overdraft.getVersion() + "/" + overdraft.getType());
        assertEquals("1", overdraft.findFieldByName("SAL_REVERSO").getStringValue());
    }

    @Test
    public void refusedPaymentInAnotherCurrencyIsAnsweredAsARefusalAndRunsTheOverdraft() throws Exception {
        int fit = UciTestSupport.FIT.received.size();
        // Worked: 1500 at 1.10 is 1650, over the 1000.00 balance. The user message must keep the
        // code 0087 in front of SIAF's text.
        Detail answer = UciTestSupport.send(currencyPayment("1500", "1100000012"));
        assertEquals("0087", answer.getResponse().getCode());
        assertEquals("0087FONDOS INSUFICIENTES SALDO 1000.00", answer.getResponse().getUserMessage());
        assertEquals("9006", UciTestSupport.FIT.received.get(fit).getTransaction());
    }

    @Test
    public void overdraftRunOfAPaymentRefusedAgainAnswersTheRefusal() throws Exception {
        Detail payment = detail("03", "7201", "MAN", field("VALOR", "1500.00") + item("1100000013"));
        assertEquals("0087", UciTestSupport.send(payment).getResponse().getCode());
        // 00 2015 reruns the refused payment, found by NUMEROMENSAJE built as "PC-" plus its
        // message id. When refused again, the message carries SIAF's text without the code prefix.
        Detail answer = UciTestSupport.send(detail("00", "2015", "MAN", field("NUMEROMENSAJE", "PC-" + payment.getMessageid())));
        assertEquals("0087", answer.getResponse().getCode());
        assertEquals("FONDOS INSUFICIENTES SALDO 1000.00", answer.getResponse().getUserMessage());
    }

    @Test
    public void refusalOfATransactionWithoutAlternateAnswerIsAnsweredAsARefusal() throws Exception {
        // debit note (05 7302, no 05730201.structure) over the balance, on both SIAF queues
        for (DetailProcess handler : new DetailProcess[] {new RouteToSiaf(), new RouteToSiafOnline()}) {
            // Both handlers get the same hand-built debit note: send and receive structures, SIAF
            // transaction 3030, queue 283 and 5000.00 on the account.
            handler.setDetail(detail("05", "7302", "MAN", field("SEND_STR", "SIAF_PAGO_ENT") + field("RECEIVE_STR", "SIAF_PAGO_SAL")
                    + field("TRN_SIAF", "3030") + field("CONC", "283") + field("SECUENCIA", "1") + field("DOCUMENTO", "1")
                    + table("FINANCIERO", true, field("CODIGO", 1) + field("CUENTA", "1100000014") + field("VALOR", "5000.00"))));
            // process() must return false for the refusal and still leave 0087 as the response
            // code.
            assertFalse(handler.process());
            assertEquals("0087", handler.getDetail().getResponse().getCode());
        }
    }

    @Test
    public void paymentInAnotherCurrencySendsTheExchangedValueOnline() throws Exception {
        Detail answer = UciTestSupport.send(currencyPayment("100", "1100000003"));
        assertEquals(answer.getResponse().getUserMessage(), "0", answer.getResponse().getCode());
        // Worked: 1000.00 less the 110.00 sent for 100 at 1.10 leaves 890.00.
        assertEquals("000000000890.00", answer.findFieldByName("SALDO").getStringValue());
        // After the 40-character id, the online frame holds 3010, the account and 110 written as
        // 0000110.0000000, with seven decimals. Nothing follows the value, so this frame has no
        // sequence or reference.
        assertEquals("3010" + "1100000003" + "0000110.0000000", lastFrame().substring(40));
    }

    @Test
    public void webOperationKeepsTheRequestAndAddsTheSiafAnswer() throws Exception {
        Detail answer = UciTestSupport.send(detail("03", "7206", "MAN", field("REFERENCIA", "R-77") + item("1100000004")));
        assertEquals(answer.getResponse().getUserMessage(), "0", answer.getResponse().getCode());
        assertEquals("R-77", answer.findFieldByName("REFERENCIA").getStringValue());
        assertEquals("000000001000.00", answer.findFieldByName("SALDO").getStringValue());
    }

    @Test
    public void homeBankingKeyIsCreatedThenCheckedBySiaf() throws Exception {
        String login = field("SEND_STR", "SIAF_LOGINHB_ENT") + field("RECEIVE_STR", "SIAF_LOGINHB_SAL");
        Detail answer = UciTestSupport.send(detail("03", "7203", "CON", login));
        // A login without CLAVE is answered 000001 with a new card number TARJETA: 5411 followed
        // by 12 digits.
        assertEquals("000001", answer.getResponse().getCode());
        String card = answer.findFieldByName("TARJETA").getStringValue();
        assertTrue(card, card.matches("5411\\d{12}"));

        String key = field("SEND_STR", "SIAF_CLAVE_ENT") + field("RECEIVE_STR", "SIAF_CLAVE_SAL") + field("TARJETA", card);
        // 12ab is refused with 0052 and 482913 is accepted; the later login and PIN checks use
        // 482913 as the key set here.
        assertEquals("0052", UciTestSupport.send(detail("03", "7204", "MAN", key + field("CLAVE", "12ab"))).getResponse().getCode());
        assertEquals("0", UciTestSupport.send(detail("03", "7204", "MAN", key + field("CLAVE", "482913"))).getResponse().getCode());
        // tarjeta propia (card.prefix): no va a SIAF
        int frames = Siaf.RECEIVED.size();
        // Even CLAVE 1 is answered 0 for this card, and the unchanged frame count shows no frame
        // went out.
        assertEquals("0", UciTestSupport.send(detail("03", "7204", "MAN", key.replace(card, "4213000000000001")
                + field("CLAVE", "1"))).getResponse().getCode());
        assertEquals(frames, Siaf.RECEIVED.size());

        answer = UciTestSupport.send(detail("03", "7203", "CON", login + field("CLAVE", "482913")));
        assertEquals("0", answer.getResponse().getCode());
        assertEquals(card, answer.findFieldByName("TARJETA").getStringValue());
        // Once the key is set, login with 482913 answers 0 and returns the same card, while 111111
        // gets 0051.
        assertEquals("0051", UciTestSupport.send(detail("03", "7203", "CON", login + field("CLAVE", "111111"))).getResponse().getCode());

        assertEquals("0", UciTestSupport.send(detail("03", "7205", "CON", field("TARJETA", card) + field("PIN", "482913"))).getResponse().getCode());
        // 03 7205 checks the same value as a PIN; a wrong PIN is answered 0055.
        assertEquals("0055", UciTestSupport.send(detail("03", "7205", "CON", field("TARJETA", card) + field("PIN", "111111"))).getResponse().getCode());
    }

    @Test
    public void as400DownStopsThePaymentWithAs40001() throws Exception {
        // Stopping the H2 server that plays the AS/400 database must stop the payment with
        // AS400-01. The finally block stores a newly started database back in SiafSupport.AS400,
        // so the send that follows and later tests have one.
        SiafSupport.AS400.stop();
        try {
            Detail answer = UciTestSupport.send(detail("03", "7201", "MAN", field("VALOR", "1.00") + item("1100000005")));
            assertEquals("AS400-01", answer.getResponse().getCode());
        } finally {
            SiafSupport.AS400 = Siaf.startDatabase();
        }
        Detail answer = UciTestSupport.send(detail("03", "7201", "MAN", field("VALOR", "1.00") + item("1100000005")));
        assertEquals("back up", "0", answer.getResponse().getCode());
    }

    @Test
    public void exchangeRateAppliesBuyAndSellQuotes() throws Exception {
        // origen (TRANSACTIONID 03 7202 'O'): valor x compra / venta; la moneda oficial cotiza 1
        Detail d = rate("03", "7202", "1,000.00", "USD", "EUR", "1.10", "1.20", "");
        // compareTo ignores the BigDecimal's scale, so 1100 and 1100.00 both match.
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
        // An empty COTIZACIONCOMPRA for a USD/EUR pair gives CAJ000, with a message naming a
        // currency; the dot in the pattern matches any character in that position.
        Detail d = rate("03", "7202", "100", "USD", "EUR", null, "1.20", "");
        assertEquals("CAJ000", d.getResponse().getCode());
        assertTrue(d.getResponse().getUserMessage(), d.getResponse().getUserMessage().matches("MONEDA [A-Z]{3} NO REGISTRA COTIZACI.N"));
        d = rate("03", "7999", "100", "USD", "EUR", "1", "1", "");
        assertEquals("FIN002", d.getResponse().getCode());
        assertTrue(d.getResponse().getUserMessage().endsWith("SUBSISTEMA 03 TRANSACCION 7999 VERSION 01"));
    }

    /**
     * Builds a 03 7202 request whose body names the transaction to rate and runs ExchangeRateSiaf
     * on it directly. A null quote becomes a field with no value attribute. A null movement
     * currency leaves that field out altogether.
     */
    private static Detail rate(String pSub, String pTrn, String pAmount, String pAccountCurrency, String pMovementCurrency,
            String pBuy, String pSell, String pMore) throws Exception {
        Detail d = detail("03", "7202", "MAN", field("SUBSISTEMA", pSub) + field("TRANSACCION", pTrn)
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
