/*
 * Records one signature query for a single Detail in two steps on a thread-owned session. The
 * first transaction stores a Tloganswersignature row keyed by the message id with the request
 * data, and the query through QueryHiperFirmas runs after that commit. A second transaction
 * reloads the row and adds the result code, message and response time. Any exception is logged and
 * ends the run, and the session is closed in every case.
 */
package com.torravio.uci.core.fit;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Tloganswersignature;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.QueryHiperFirmas;

import java.math.BigDecimal;

public class ControlHiperfirmasThread extends Thread {

    private Detail detail;

    public ControlHiperfirmasThread(Detail detail) {
        super();
        this.detail = detail;
    }

    public Detail returnAnswer(Detail pDetail) {
        QueryHiperFirmas qhf = new QueryHiperFirmas();
        return qhf.process(pDetail);
    }

    @Override
    public void run() {
        try {
            // Helper's save, get and update calls below all use this session, so it must be bound
            // before the first transaction begins.
            Helper.setSession(HbSession.getInstance().getSession());
            Helper.beginTransaction();
            Tloganswersignature loganswersignature = new Tloganswersignature();
            loganswersignature.setPk(this.detail.getMessageid());
            loganswersignature.setFejecucion(ApplicationDates.getInstance().getDataBaseDate());
            // Each named field is read with a String cast, so any exception up to the first commit
            // ends the run with no row committed.
            loganswersignature.setCcuenta((String) this.detail.findFieldByName("CUENTA").getValue());
            loganswersignature.setCpersona_compania(this.detail.getCompany());
            loganswersignature.setCterminal(this.detail.getTerminal());
            loganswersignature.setCusuario(this.detail.getUser());
            loganswersignature.setCsubsistema((String) this.detail.findFieldByName("SUBSISTEMA").getValue());
            loganswersignature.setCtransaccion((String) this.detail.findFieldByName("TRANSACCION").getValue());
            loganswersignature.setVersiontransaccion((String) this.detail.findFieldByName("VERSION").getValue());
            loganswersignature
                    .setCgrupotransaccion((String) this.detail.findFieldByName("AGRUPAMIENTO").getValue());
            String siafTransaction = (String) this.detail.findFieldByName("TRN_SIAF").getValue();
            // TRN_SIAF must hold integer text; otherwise parseInt throws before the row is saved.
            loganswersignature.setCodigotransaccion(Integer.parseInt(siafTransaction));
            String amount = (String) this.detail.findFieldByName("VALOR").getValue();
            // Commas are stripped before parsing, so "1,234.56" becomes 1234.56 and longValue
            // stores 1234, dropping the fraction.
            amount = amount.replaceAll(",", "");
            BigDecimal bd = new BigDecimal("" + amount);
            loganswersignature.setValorenviado(bd.longValue());
            Helper.save(loganswersignature);
            // Committing before the query keeps the request row stored even if the query or the
            // second transaction fails.
            Helper.commitTransaction();
            Detail det = this.returnAnswer(this.detail);
            Helper.beginTransaction();
            // The row is reloaded by the same message id inside the new transaction before the
            // result fields are set.
            Tloganswersignature loganswersignatureNew = Helper.getSession().get(
                    Tloganswersignature.class, loganswersignature.getPk());
            loganswersignatureNew.setCodigoresultado((String) BeanManager.convertObject(
                    det.findFieldByNameCreate("HIPERRESP").getValue(), String.class));
            loganswersignatureNew
                    .setResultado((String) det.findFieldByNameCreate("HIPERMENSAJE").getValue());
            loganswersignatureNew.setFrespuesta(ApplicationDates.getInstance().getDataBaseDate());
            Helper.update(loganswersignatureNew);
            Helper.commitTransaction();
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            // Returning here still runs the finally block, so the session is closed on failure
            // too.
            return;
        } finally {
            Helper.closeSession();
        }

    }
}
