package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.register.Ttransactionauthorization;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Checks whether the authorization rules that must precede a rule are already satisfied for a
 * message.
 */
public class VerifyPredecessorAuthorization {

    protected static final Logger LOG = TorravioLogger.getLogger();

    /**
     * Reads the predecessor list of the rule version whose fhasta equals the default expiry
     * timestamp.
     */
    private static final String HQL_OBTAIN_PREDECESSOR_AUTHORIZATION = "select tart.creglaautorizacion_previa "
            + "from com.torravio.hb.persistence.rule.Tauthorizationrulestransaction tart "
            + "where tart.pk.csubsistema=:csub and tart.pk.ctransaccion=:ctrx "
            + "and tart.pk.versiontransaccion=:versiontrx and tart.pk.fhasta=:fhasta and tart.pk.creglaautorizacion=:creglaaut ";

    /**
     * Matches the current authorization record of one message under one rule. The match uses both
     * the message number and the rule number.
     */
    private final String HQL_AUTORIZACION_RULE = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
            + "where ta.csubsistema=:csub and ta.ctransaccion=:ctrx and ta.versiontransaccion=:versiontrx and ta.pk.numeromensaje=:nummensaje "
            + "and ta.pk.creglaautorizacion=:numregla and ta.pk.fhasta=:fechahasta";

    /**
     * this method return the authorization record of the message for the authorization rule.
     * 
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @param nummensaje
     * @param numregla
     * @return Ttransactionauthorization
     * @throws Exception
     */
    public Ttransactionauthorization getAuthorizationMsjRule(String csubsistema, String ctransaccion,
            String versiontransaccion, String nummensaje, Integer numregla) throws Exception {
        Ttransactionauthorization transactionauthorization = null;
        try {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(this.HQL_AUTORIZACION_RULE);
            utilHB.setString("csub", csubsistema);
            utilHB.setString("ctrx", ctransaccion);
            utilHB.setString("versiontrx", versiontransaccion);
            utilHB.setString("nummensaje", nummensaje);
            utilHB.setInteger("numregla", numregla);
            utilHB.setTimestamp("fechahasta", ApplicationDates.getDefaultExpiryTimestamp());
            utilHB.setReadonly(true);
            // The result is null when the message has no record for this rule.
            transactionauthorization = (Ttransactionauthorization) utilHB.getObject();
        } catch (Exception e) {
            VerifyPredecessorAuthorization.LOG.error(e);
            throw e;
        }
        return transactionauthorization;
    }

    /**
     * this method return the predecessor authorization rules, separated by commas.
     * 
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @param creglaautorizacion
     * @return String
     * @throws Exception
     */
    public String obtainPredecessorAuthorization(String csubsistema, String ctransaccion, String versiontransaccion,
            Integer creglaautorizacion) throws Exception {
        String predecesoras = "";
        try {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(VerifyPredecessorAuthorization.HQL_OBTAIN_PREDECESSOR_AUTHORIZATION);
            utilHB.setString("csub", csubsistema);
            utilHB.setString("ctrx", ctransaccion);
            utilHB.setString("versiontrx", versiontransaccion);
            utilHB.setInteger("creglaaut", creglaautorizacion);
            utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
            utilHB.setReadonly(true);
            // The result is null when no rule row matches. The caller turns null into an empty
            // list.
            predecesoras = (String) utilHB.getObject();
        } catch (Exception e) {
            VerifyPredecessorAuthorization.LOG.error(e);
            throw e;
        }
        return predecesoras;
    }

    /**
     * if exist predecessor authorization rule this method return the predecessor authorization rulesss.
     * 
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @param creglaautorizacion
     * @return List
     * @throws Exception
     */
    public List<Integer> obtainPredecessorForAuthorization(String csubsistema, String ctransaccion,
            String versiontransaccion, Integer creglaautorizacion) throws Exception {
        List<Integer> listareglas = new ArrayList<>();
        String predecesoras = this.obtainPredecessorAuthorization(csubsistema, ctransaccion, versiontransaccion,
                creglaautorizacion);
        // A list such as "2,3" becomes [2, 3]. A null value yields an empty list.
        if (predecesoras != null) {
            String[] ordenpredecesoras = predecesoras.split(",");
            for (String ordenpredecesora : ordenpredecesoras) {
                listareglas.add((Integer) BeanManager.convertObject(ordenpredecesora, Integer.class));
            }
        }
        return listareglas;
    }

    /**
     * this method return true when every predecessor rule of the current message has no authorization record or has
     * the status AUTORIZADO, or when a rule 0 is in the list. In others case return false.
     * 
     * @param listareglas
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @param numeromensaje
     * @return Boolean
     */
    public Boolean verifyPredecessorAuthorization(List<Integer> listareglas, String csubsistema, String ctransaccion,
            String versiontransaccion, String numeromensaje) throws Exception {
        // An empty list returns true, because 0 entries equals a count of 0.
        Integer totaldatos = listareglas.size();
        Integer count = 0;
        Boolean resp = false;
        for (Integer rule : listareglas) {
            // Rule 0 is never looked up or counted, but it makes the result true regardless of the
            // other rules. Example: [0, 2] with rule 2 still pending gives count 0, which is not
            // 2, yet the result is still true.
            if (rule.compareTo(0) != 0) {
                Ttransactionauthorization ttrxnauthorization = this.getAuthorizationMsjRule(csubsistema, ctransaccion,
                        versiontransaccion, numeromensaje, rule);
                // A rule with no record for this message counts as satisfied, the same as one in
                // AUTORIZADO status.
                if (ttrxnauthorization == null || ttrxnauthorization.getCestatusautorizacion()
                        .compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0) {
                    count = count + 1;
                }
            } else {
                resp = true;
            }
        }
        // All entries must be counted. Example: [1, 2] with rule 1 AUTORIZADO and no record for
        // rule 2 gives count 2, so the result is true. If either rule is in another status, the
        // result is false.
        if (totaldatos.compareTo(count) == 0) {
            resp = true;
        }
        return resp;
    }

}
