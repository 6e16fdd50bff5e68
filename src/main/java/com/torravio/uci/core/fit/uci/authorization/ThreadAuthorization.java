/*
 * Runs an authorized transaction on its own thread and records how the run ended in the
 * authorization workflow. run binds a session from HbSession. process makes sure a transaction is
 * open, then callTorravio flags the detail and sends it through DetailSender.
 * setAuthorizatedTransaction then passes the reply to SetExecutedAuthorization as a success or an
 * error and commits. The reply is kept in resp so the error path can reuse it, and closeSession
 * sits in a finally block so it runs whether processing succeeds or throws.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;

public class ThreadAuthorization extends Thread {

    private Detail detail;

    /**
     * Holds the reply from DetailSender and stays null until send returns, which lets process tell
     * a failed send from a failure that comes later.
     */
    private Detail resp;

    /**
     * This and the following fields are only forwarded unchanged to SetExecutedAuthorization, on
     * both the success and the error path.
     */
    private String msjanterior;

    private String csubsistema;

    private String ctransaccion;

    private String versiontrx;

    private String userexecute;

    private String estatusautorizacion;

    private Integer numeroregla;

    public ThreadAuthorization(Detail pDetail, String nummensaje, String estatusaut, String subsistema,
            String transaccion, String version, String userejecucion, Integer numregla) {
        this.detail = pDetail;
        this.msjanterior = nummensaje;
        this.estatusautorizacion = estatusaut;
        this.csubsistema = subsistema;
        this.ctransaccion = transaccion;
        this.versiontrx = version;
        this.userexecute = userejecucion;
        this.numeroregla = numregla;

    }

    private void callTorravio(Detail pDetail) throws Exception {
        // The sent message carries _NEEDAUT 0 and _AUTOLOTE 1, set on the detail before it is
        // handed to DetailSender.
        pDetail.findFieldByNameCreate("_NEEDAUT").setValue("0");
        pDetail.findFieldByNameCreate("_AUTOLOTE").setValue("1");
        Parameters param = Parameters.getInstance();
        DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"),
                param.getStringValue("torravio.device"));
        this.resp = ds.send(pDetail);
        // The send is committed at once, so setAuthorizatedTransaction finds the transaction
        // committed and opens a new one for the status update.
        Helper.commitTransaction();
    }

    private void process(Detail pDetail) throws Exception {
        // A transaction is begun only when the current one is already committed or rolled back, so
        // an active transaction is reused.
        if (Helper.isCommitted() || Helper.isRolledBack()) {
            Helper.beginTransaction();
        }
        try {
            this.callTorravio(pDetail);
            this.setAuthorizatedTransaction();
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            // When send threw, resp is still null, so the detail itself, with the exception turned
            // into its response by ExceptionHandler, becomes the reply recorded as the error.
            if (this.resp == null) {
                pDetail.setResponse(new ExceptionHandler(e, "es").manage());
                this.resp = pDetail;
            }
            SetExecutedAuthorization setExecutedAuthorization = new SetExecutedAuthorization(pDetail, this.msjanterior,
                    this.estatusautorizacion, this.csubsistema, this.ctransaccion, this.versiontrx, this.userexecute,
                    this.numeroregla);
            setExecutedAuthorization.processTransactionWithError(this.resp);
            Helper.commitTransaction();
        }
    }

    @Override
    public void run() {
        try {
            // The session is bound through Helper before any transaction work, because process and
            // callTorravio rely on it.
            Helper.setSession(HbSession.getInstance().getSession());
            this.process(this.detail);
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
        } finally {
            try {
                Helper.closeSession();
            } catch (Exception e) {
                UCILogger.getInstance().throwing(e);
            }
        }
    }

    private void setAuthorizatedTransaction() throws Exception {
        if (Helper.isCommitted() || Helper.isRolledBack()) {
            Helper.beginTransaction();
        }
        // Response code "0" selects the success path, and any other code is recorded as an error
        // with the reply attached.
        if (this.resp.getResponse().getCode().compareTo("0") == 0) {
            SetExecutedAuthorization setExecutedAuthorization = new SetExecutedAuthorization(this.resp,
                    this.msjanterior, this.estatusautorizacion, this.csubsistema, this.ctransaccion, this.versiontrx,
                    this.userexecute, this.numeroregla);
            setExecutedAuthorization.processTransactionWithoutError();
        } else {
            SetExecutedAuthorization setExecutedAuthorization = new SetExecutedAuthorization(this.resp,
                    this.msjanterior, this.estatusautorizacion, this.csubsistema, this.ctransaccion, this.versiontrx,
                    this.userexecute, this.numeroregla);
            setExecutedAuthorization.processTransactionWithError(this.resp);
        }
        Helper.commitTransaction();
    }
}
