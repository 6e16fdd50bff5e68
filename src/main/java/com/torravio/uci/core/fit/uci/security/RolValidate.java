/*
 * Checks that the role carried by the request detail matches the role stored on the user's record
 * for the detail's company, fetched through the session from Helper. Subsystem 01 with transaction
 * 0000 skips the check and returns true. Any exception, including the coded TorravioException it
 * raises itself, is caught, turned into the detail's response by ExceptionHandler and reported as
 * false.
 */
package com.torravio.uci.core.fit.uci.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class RolValidate extends DetailProcess {
    public boolean process() {
        try {
            String dsubsystem = detail.getSubsystem();
            String dtransaction = detail.getTransaction();
            // Both codes must match exactly; a null subsystem or transaction throws here and ends
            // in the catch block's false result.
            if (dsubsystem.compareTo("01") == 0 && dtransaction.compareTo("0000") == 0) {
                return true;
            } else {
                Integer dcompany = detail.getCompany();
                String duser = detail.getUser();
                Integer drol = detail.getRole();

                // The key pairs company and user with the default expiry timestamp, so only the
                // record stored under that exact timestamp is found.
                TusercompanyKey usercompanyKey = new TusercompanyKey(dcompany, duser, ApplicationDates.getDefaultExpiryTimestamp());
                Tusercompany usercompany = Helper.getSession().get(Tusercompany.class, usercompanyKey);

                if (usercompany != null) {
                    // Integer.compareTo compares numeric values, for example stored 3 against
                    // requested 5 gives SEC022; a null request role throws and is reported through
                    // the catch block.
                    if (usercompany.getCrol().compareTo(drol) != 0) {
                        throw new TorravioException("SEC022", "ROL {0} NO DEFINIDO PARA EL USUARIO {1}", new Object[]{drol, duser});
                    }
                } else {
                    throw new TorravioException("SEC023", "ROL {0} NO EXISTE", new Object[]{drol});
                }

                throw new TorravioException("SEC024", "TRANSACCION NO PERMITIDA PARA EL ROL {0}", new Object[]{drol});
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // The handler is built with the "es" language code, and its result replaces the
            // detail's response before false is returned.
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
