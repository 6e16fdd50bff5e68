/*
 * Checks that the cashier has a cash declaration for the accounting date and currency, and that it
 * is approved. The currency is taken from the first of several request sources that holds one,
 * then used with company, user, date, branch and office to load the balance row by key. process
 * returns true only for the approval status; otherwise it sets a coded error on the detail and
 * returns false.
 */
package com.torravio.uci.core.fit.teller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.hb.persistence.cash.TbalancecashierKey;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.uci.DetailProcess;

/**
 * Este proceso se encarga de validar que exista una declaracion de efectivo
 * previa para la caja y fecha, y que su estado este aprobado
 */
public class ValidateCashDeclaration extends DetailProcess {
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean process() {
        try {
            // Empty response that is filled in only on a failure path; the success path sets no
            // response.
            GeneralResponse gr = new GeneralResponse("", "");
            String currency = null;
            Table table;
            // Currency lookup order is MONEDACUENTA of record 0 in the FINANCIERO table, then the
            // COD_MONEDA field, then CMONEDA; each later source is read only while currency is
            // still null.
            table = detail.findTableByName("FINANCIERO");
            if (table != null) {
                currency = (String) table.findRecordByNumber(0)
                        .findFieldByName("MONEDACUENTA").getValue();
            }
            if (currency == null) {
                currency = (String) detail.findFieldByNameCreate("COD_MONEDA")
                        .getValue();
            }
            if (currency == null) {
                currency = (String) detail.findFieldByNameCreate("CMONEDA")
                        .getValue();
            }
            if (currency == null) {
                gr.setCode("CAJ018");
                gr.setUserMessage("MONEDA NO ENVIADA");
                detail.setResponse(gr);
                return false;
            }
            // The last key component is the default expiry timestamp from ApplicationDates, so
            // only a row stored with that value can match.
            TbalancecashierKey tbalancecashierkey = new TbalancecashierKey(
                    detail.getCompany(), detail.getUser(),
                    detail.getAccountingdate(), currency,
                    detail.getOriginbranch(), detail.getOriginoffice(),
                    ApplicationDates.getDefaultExpiryTimestamp());
            Tbalancecashier tbalancecashier = Helper
                    .getSession().get(Tbalancecashier.class,
                            tbalancecashierkey);
            // No declaration for this key blocks the transaction.
            if (tbalancecashier == null) {
                gr.setCode("CAS075");
                gr.setUserMessage("NO SE HA REALIZADO LA DECLARACION DE EFECTIVO");
                detail.setResponse(gr);
                return false;
            }
            String status = tbalancecashier.getEstatuscuadre();
            // A status equal to the cuadre.ingreso value gives CAS076, the cuadre.aprobacion value
            // passes, and any other value gives CAS077; both failures show the same message and
            // differ only in code.
            if (status.compareTo(Parameters.getInstance().getValue(
                    "cuadre.ingreso")) == 0) {
                gr.setCode("CAS076");
                gr.setUserMessage("NO SE ENCUENTRA APROBADO SU CIERRE DE CAJA");
                detail.setResponse(gr);
                return false;
            } else if (status.compareTo(Parameters.getInstance().getValue(
                    "cuadre.aprobacion")) == 0) {
                return true;
            } else {
                gr.setCode("CAS077");
                gr.setUserMessage("NO SE ENCUENTRA APROBADO SU CIERRE DE CAJA");
                detail.setResponse(gr);
                return false;
            }
        } catch (Exception e) {
            // Any exception, including a null status, is turned into a Spanish response by
            // ExceptionHandler and fails the check.
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }

}
