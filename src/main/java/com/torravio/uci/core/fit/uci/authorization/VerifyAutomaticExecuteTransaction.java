/*
 * Decides whether a transaction that has just been authorized should be executed automatically.
 * process reads the transaction key, the ACEPTADO flag and the acting USER from the detail, then
 * looks up the user's current Tauthorizes record. Only when the request was accepted and the
 * authorizer is final does it load the Transactionid configuration, and the result is true only
 * when that configuration both requires authorization and executes on authorization.
 * getAuthorizerUser and verifyAutomaticExecuteTransaction read fields that process fills in first,
 * so calling them earlier passes null parameters.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.authorization.Tauthorizes;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class VerifyAutomaticExecuteTransaction extends DetailProcess {

    private String csubsistema;

    private String ctransaccion;

    private String versiontransaccion;

    private String usuarioautneg;

    /**
     * Matches the user's authorizer row that is still in force, marked by fhasta equal to the
     * default expiry timestamp.
     */
    private static final String HQL_AUTORIZER_USER = "from com.torravio.hb.persistence.authorization.Tauthorizes ta where ta.pk.cusuario=:cusuario and ta.pk.fhasta=:fhasta";

    private static final String HQL_TRANSACTION = "from com.torravio.hb.persistence.trans.Transactionid tsbi where tsbi.pk.csubsistema=:csubsistema and tsbi.pk.ctransaccion=:ctransaccion and tsbi.pk.versiontransaccion=:versiontransaccion ";

    /**
     * Both constants are "1" but are checked against different flags: ACEPTADO and
     * requiereautorizacion use this one, autorizacionfinal and ejecutaenautorizacion the next.
     */
    public final static String AUTORIZACION_DIARIA = "1";

    public final static String EJECUCION_AUTOMATICA = "1";

    public Tauthorizes getAuthorizerUser() throws Exception {
        Tauthorizes tauthorizes = null;
        try {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(VerifyAutomaticExecuteTransaction.HQL_AUTORIZER_USER);
            utilHB.setString("cusuario", this.usuarioautneg);
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);
            tauthorizes = (Tauthorizes) utilHB.getObject();
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            // Errors are logged and rethrown, so process turns them into the detail's response.
            throw e;
        }
        return tauthorizes;
    }

    /**
     * Returns true when the authorizer is a final authorizer and the transaction has to be executed
     * automatically after the authorization.
     * 
     * @return boolean
     */
    @Override
    public boolean process() {
        boolean resp = false;
        try {
            this.csubsistema = (String) this.detail.findFieldByName("CSUBSISTEMA").getValue();
            this.ctransaccion = (String) this.detail.findFieldByName("CTRANSACCION").getValue();
            this.versiontransaccion = (String) this.detail.findFieldByName("VERSIONTRANSACCION").getValue();
            String autorizado = (String) this.detail.findFieldByName("ACEPTADO").getValue();
            this.usuarioautneg = (String) this.detail.findFieldByName("USER").getValue();
            Tauthorizes tautorizador = this.getAuthorizerUser();
            // A null authorizer record is treated as not final, so process returns false without
            // querying the transaction.
            String autorizadorfinal = tautorizador == null ? null : tautorizador.getAutorizacionfinal();
            // Example: ACEPTADO "1", autorizacionfinal "1", requiereautorizacion "1" and
            // ejecutaenautorizacion "1" give true. ACEPTADO "0", or an autorizacionfinal other
            // than "1", leaves resp false.
            if (autorizado != null && autorizado.compareTo(VerifyAutomaticExecuteTransaction.AUTORIZACION_DIARIA) == 0) {
                if (autorizadorfinal != null
                        && autorizadorfinal.compareTo(VerifyAutomaticExecuteTransaction.EJECUCION_AUTOMATICA) == 0) {
                    Transactionid transactionid = this.verifyAutomaticExecuteTransaction();
                    String trxdailyexecute = transactionid.getRequiereautorizacion();
                    String trxautomaticexecute = transactionid.getEjecutaenautorizacion();
                    // equals is called on the stored flags, so a missing configuration row or a
                    // null flag raises an exception, which the catch below turns into false with
                    // an error response.
                    if (trxdailyexecute.equals(VerifyAutomaticExecuteTransaction.AUTORIZACION_DIARIA)
                            && trxautomaticexecute.equals(VerifyAutomaticExecuteTransaction.EJECUCION_AUTOMATICA))
                        resp = true;
                    else
                        resp = false;

                }
            }
        } catch (Exception e) {
            // Failure is reported through the detail's response and not thrown, so callers must
            // check that response as well as the boolean.
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            this.detail.setResponse(eh.manage());
            resp = false;
        }
        return resp;
    }

    /**
     * In case that the transaction require authorization and is executed automatically after finish the authorization
     * rule.
     * 
     * @return
     * @throws Exception
     */
    public Transactionid verifyAutomaticExecuteTransaction() throws Exception {
        Transactionid transactionid = null;
        try {
            UtilHB utilHB = new UtilHB();
            // Unlike the authorizer lookup, this query has no fhasta filter; the configuration row
            // is matched by subsystem, transaction and version alone.
            utilHB.setSentence(VerifyAutomaticExecuteTransaction.HQL_TRANSACTION);
            utilHB.setString("csubsistema", this.csubsistema);
            utilHB.setString("ctransaccion", this.ctransaccion);
            utilHB.setString("versiontransaccion", this.versiontransaccion);
            utilHB.setReadonly(true);
            transactionid = (Transactionid) utilHB.getObject();
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            throw e;
        }
        return transactionid;
    }

}
