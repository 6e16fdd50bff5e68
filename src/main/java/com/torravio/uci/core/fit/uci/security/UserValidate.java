/*
 * Checks that the requesting user exists, is active and belongs to the request's company, in that
 * order, for every request other than subsystem 01 with transaction 0000. The user record and the
 * user-company record are both read, by keys that include the default expiry timestamp, before any
 * test runs. The first failing rule throws a coded TorravioException. The catch block converts it
 * into the detail's response and returns false.
 */
package com.torravio.uci.core.fit.uci.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class UserValidate extends DetailProcess {
    public boolean process() {
        try {
            String dsubsystem = detail.getSubsystem();
            String dtransaction = detail.getTransaction();
            
            if (dsubsystem.compareTo("01") == 0 && dtransaction.compareTo("0000") == 0) {
                return true;
            } else {
                Integer dcompany = detail.getCompany();
                String duser = detail.getUser();
                // Fetched up front but tested only after the user checks, so a missing company
                // link is reported only for a user who exists and is active.
                TusercompanyKey usercompanyKey = new TusercompanyKey(dcompany, duser, ApplicationDates.getDefaultExpiryTimestamp());
                Tusercompany usercompany = Helper.getSession().get(Tusercompany.class, usercompanyKey);

                TuserKey userKey = new TuserKey(duser, ApplicationDates.getDefaultExpiryTimestamp());
                Tuser user = Helper.getSession().get(Tuser.class, userKey);
               
                if (user == null) {
                    throw new TorravioException("SEC002", "USUARIO {0} NO EXISTE", new Object[]{duser});
                }
                // Status must equal "ACT" exactly; for example, a user that exists with another
                // status and also lacks the company link gets SEC016, not SEC004.
                if (user.getCestatususuario().compareTo("ACT") != 0) {
                    throw new TorravioException("SEC016", "EL USUARIO {0} NO ESTA ACTIVO", new Object[]{duser});
                }
                if (usercompany == null) {
                    throw new TorravioException("SEC004", "USUARIO {0} NO DEFINIDO PARA LA COMPANIA {1}", new Object[]{duser, dcompany});
                }
                
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            // The handler's result replaces the detail's response, and false marks this check as
            // failed.
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
