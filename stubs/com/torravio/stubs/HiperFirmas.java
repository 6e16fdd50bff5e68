/*
 * Stand-in for the HiperFirmas signature-verification server (not the real one): answers each
 * Detail sent to its device (hiperfirmas.channel/device) with its verdict on the signatures for the
 * account (CUENTA) and amount (VALOR, "," separators): HIPERRESP "0" when one signature covers the
 * amount (up to 10,000.00), "1" when it needs joint signatures, "2" when the request names no account.
 */
package com.torravio.stubs;

import com.torravio.dto.management.Detail;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.jms.Message;

public class HiperFirmas extends StandIn {

    private static final BigDecimal SINGLE_SIGNATURE_LIMIT = new BigDecimal("10000.00");

    @Override
    protected Serializable answer(Serializable pRequest, Message pMessage) throws Exception {
        Detail detail = (Detail) pRequest;
        Object account = detail.findFieldByNameCreate("CUENTA").getValue();
        Object value = detail.findFieldByNameCreate("VALOR").getValue();
        BigDecimal amount = new BigDecimal(value == null ? "0" : value.toString().replace(",", ""));
        String code;
        String text;
        if (account == null || account.toString().trim().isEmpty()) {
            code = "2";
            text = "CUENTA SIN FIRMAS REGISTRADAS";
        } else if (amount.compareTo(SINGLE_SIGNATURE_LIMIT) > 0) {
            code = "1";
            text = "MONTO " + amount + " REQUIERE FIRMAS CONJUNTAS EN LA CUENTA " + account;
        } else {
            code = "0";
            text = "FIRMA VERIFICADA EN LA CUENTA " + account;
        }
        detail.findFieldByNameCreate("HIPERRESP").setValue(code);
        detail.findFieldByNameCreate("HIPERMENSAJE").setValue(text);
        return detail;
    }
}
