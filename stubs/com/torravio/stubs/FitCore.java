/*
 * Stand-in for the core-banking FIT server (not the real one): it answers each Detail sent to
 * UCI.REQ.FIT.<device> with the same Detail, response code "0", plus the fields that the UCI
 * handlers read from FIT's answer, computed from the request.
 */
package com.torravio.stubs;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.uci.common.Parameters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jms.Message;

public class FitCore extends StandIn {

    /** Cash the stand-in holds in each cashier's box, any currency: the cashier validation compares MONTO with it. */
    private final BigDecimal cash = new BigDecimal("1000.00");

    /** Free-market rates of the stand-in, units of the official currency per unit. */
    private static final Map<String, String> FREE_RATES = Map.of("USD", "1.0000", "EUR", "1.0850", "GBP", "1.2700");

    /** Every Detail received, in order. */
    public final List<Detail> received = Collections.synchronizedList(new ArrayList<Detail>());

    @Override
    protected Serializable answer(Serializable pRequest, Message pMessage) throws Exception {
        Detail detail = (Detail) pRequest;
        received.add(detail.cloneMe());
        detail.setResponse(new GeneralResponse("0", "TRANSACCION REALIZADA"));
        compute(detail);
        return detail;
    }

    /** Fields of FIT's answer that handlers read, by transaction. */
    protected void compute(Detail pDetail) {
        Parameters param = Parameters.getInstance();
        if (pDetail.getSubsystem().equals(param.getValue("cashiervalidate.csubsistema"))
                && pDetail.getTransaction().equals(param.getValue("cashiervalidate.ctransaccion"))) {
            // cashier validation: RESPUESTA "true" when MONTO is not more than the cash held
            BigDecimal amount = pDetail.findFieldByNameCreate("MONTO").getBigDecimalValue();
            pDetail.findFieldByNameCreate("RESPUESTA").setValue(String.valueOf(amount != null && amount.compareTo(cash) <= 0));
        }
        if (param.getValue("tfree.csubsistema").equals(pDetail.getSubsystem())
                && param.getValue("tfree.ctransaccion").equals(pDetail.getTransaction())) {
            // tipo de cambio libre de la moneda del pedido (CMONEDA); vacio si no se cotiza
            Field currency = pDetail.findFieldByName("CMONEDA");
            String rate = currency == null ? null : FREE_RATES.get(currency.getStringValue());
            pDetail.findFieldByNameCreate("TIPO_CAMBIO_LIBRE").setValue(rate == null ? "" : rate);
        }
    }
}
