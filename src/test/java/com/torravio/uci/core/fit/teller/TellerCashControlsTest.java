package com.torravio.uci.core.fit.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.UciTestSupport;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

/**
 * Chains 04 6202 01 (ValidateCashierClose, ValidateEffectiveCashier, SingleProcess) and 04 6203 01
 * (ValidateCashDeclaration, SingleProcess). Cash balance of USUARIO1 today (security.sql): USD ING,
 * EUR APR, GBP CIE; the FIT stand-in holds 1000.00.
 */
public class TellerCashControlsTest {

    /**
     * Branch 0, office 1. A null currency means the request has no FINANCIERO table at all.
     */
    private static Detail request(String pTransaction, String pCurrency, String pAmount) throws Exception {
        Detail d = UciTestSupport.detail("04", pTransaction, "01", "MAN");
        d.setOriginbranch(0);
        d.setOriginoffice(1);
        if (pCurrency != null) {
            d.addTable(financial(pCurrency, pAmount));
        }
        return d;
    }

    private static Table financial(String pCurrency, String pAmount) {
        Table t = new Table("FINANCIERO", "FINANCIERO");
        Record r = new Record(0);
        r.addField(new Field("MONEDACUENTA", pCurrency));
        r.addField(new Field("VALOR", pAmount));
        t.addRecord(r);
        return t;
    }

    /**
     * 1 is the newest message FIT received, 2 the one before; 0 or more than the received count
     * throws.
     */
    private static Detail last(int pBack) {
        List<Detail> received = UciTestSupport.FIT.received;
        return received.get(received.size() - pBack);
    }

    private static void check(Detail pRequest, String pCode) throws Exception {
        assertEquals(pCode, UciTestSupport.send(pRequest).getResponse().getCode());
    }

    @Test
    public void withdrawalWithOpenBoxAndEnoughCashIsAnsweredByFit() throws Exception {
        Detail request = request("6202", "USD", "100.00");
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertEquals("true", answer.findFieldByName("VALIDACION_EFECTIVO").getValue());
        // The 9003 cash check reaches FIT before the withdrawal itself, so it is second to last.
        Detail validation = last(2);
        assertEquals("9003", validation.getTransaction());
        assertEquals("CON", validation.getType());
        assertEquals("USD", validation.findFieldByName("CMONEDA").getValue());
        assertEquals(0, new BigDecimal("100.00").compareTo((BigDecimal) validation.findFieldByName("MONTO").getValue()));
        // The cash check goes under a new message id, while the withdrawal keeps the request's.
        assertFalse(validation.getMessageid().equals(request.getMessageid()));
        assertEquals(request.getMessageid(), last(1).getMessageid());
    }

    @Test
    public void withdrawalIsStoppedByClosedBoxShortCashOrMissingCurrency() throws Exception {
        // 1000.01 is one cent over the 1000.00 held, so the cash check refuses it.
        check(request("6202", "USD", "1000.01"), "CAJA040");
        // APR and CIE balances both count as a closed box for a withdrawal.
        check(request("6202", "EUR", "10.00"), "CAS078");
        check(request("6202", "GBP", "10.00"), "CAS078");
        // No FINANCIERO table means no currency to check.
        check(request("6202", null, null), "CAJ018");
        // without a balance row the box is not closed
        check(request("6202", "CHF", "1000.00"), "0");
    }

    @Test
    public void afterCloseTransactionNeedsAnApprovedDeclaration() throws Exception {
        // After close only an approved (APR) declaration passes; ING, CIE and a missing row each
        // get their own code.
        check(request("6203", "EUR", "10.00"), "0");
        check(request("6203", "USD", "10.00"), "CAS076");
        check(request("6203", "GBP", "10.00"), "CAS077");
        check(request("6203", "CHF", "10.00"), "CAS075");
        // Without a FINANCIERO table the currency is taken from CMONEDA.
        Detail byField = request("6203", null, null);
        byField.findFieldByNameCreate("CMONEDA").setValue("EUR");
        check(byField, "0");
    }

    @Test
    public void exchangeFromTheCustomerAsksForTheOfficialCurrencyAmount() throws Exception {
        Detail d = UciTestSupport.detail("04", "3001", "01", "MAN");
        d.addTable(financial("EUR", "50.00"));
        Table exchange = new Table("EXCHANGE", "EXCHANGE");
        Record r = new Record(0);
        r.addField(new Field("ORIGENDESTINO", "D"));
        r.addField(new Field("VALORMOVIMIENTO", "2000.00"));
        exchange.addRecord(r);
        d.addTable(exchange);
        // The handler is run directly, outside its chain; process() returns false on refusal and
        // leaves the code on the detail.
        ValidateEffectiveCashier handler = new ValidateEffectiveCashier();
        handler.setDetail(d);
        assertFalse(handler.process());
        assertEquals("CAJA040", d.getResponse().getCode());
        // With origin "D" the check asks for 2000.00 USD from VALORMOVIMIENTO, not the 50.00 EUR
        // of FINANCIERO.
        assertEquals("USD", last(1).findFieldByName("CMONEDA").getValue());
        assertEquals(0, new BigDecimal("2000.00").compareTo((BigDecimal) last(1).findFieldByName("MONTO").getValue()));
    }
}
