/*
 * Rejects a request from a user without an open session when the request's channel demands session
 * checking. The channel record decides whether the check applies. The user-session record, keyed
 * by user, default expiry timestamp and session id, shows the session exists. A detail field named
 * _AUTOLOTE set to "1" waives the rule. Subsystem 01 with transaction 0000 passes untouched, and
 * failures become a response on the detail with a false return.
 */
package com.torravio.uci.core.fit.uci.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.gene.Tchannelsid;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.hb.persistence.safe.TusersesionKey;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class SessionValidate extends DetailProcess {
    public boolean process() {
        try {



            String dsubsystem = detail.getSubsystem();
            String dtransaction = detail.getTransaction();


            if (dsubsystem.compareTo("01") == 0 && dtransaction.compareTo("0000") == 0) {
                return true;
            } else {
                String dchannel = detail.getChannel();
                String duser = detail.getUser();
                String dsessionid = detail.getSessionid();

                Tchannelsid channelsid = Helper.getSession().get(Tchannelsid.class, dchannel);
                TusersesionKey usersesionKey = new TusersesionKey(duser, ApplicationDates.getDefaultExpiryTimestamp(), dsessionid);
                Tusersesion usersesion = Helper.getSession().get(Tusersesion.class, usersesionKey);

                String dautolote=(String)detail.findFieldByNameCreate("_AUTOLOTE").getValue();
                // All three conditions must hold to fail: for example validasesion "1", no session
                // row and _AUTOLOTE null throws SEC011, while _AUTOLOTE "1" lets the same request
                // pass.
                if (channelsid.getValidasesion().compareTo("1") == 0 && usersesion == null&& (dautolote==null||dautolote.compareTo("1")!=0)) {
                    throw new TorravioException("SEC011", "EL USUARIO {0} NO ESTA EN SESION", new Object[]{duser});
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            // The handler's result is stored as the detail's response before false tells the
            // caller this check failed.
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
