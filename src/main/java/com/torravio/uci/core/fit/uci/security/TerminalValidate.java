/*
 * Confirms that the terminal named in the request exists and is registered for the IP address
 * carried by the detail. The terminal is fetched by its code and the default expiry timestamp. A
 * missing record raises SEC021 and an IP mismatch raises SEC001. Subsystem 01 with transaction
 * 0000 skips both checks.
 */
package com.torravio.uci.core.fit.uci.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.TerminalKey;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class TerminalValidate extends DetailProcess {
    public boolean process() {
        try {
            String dsubsystem = detail.getSubsystem();
            String dtransaction = detail.getTransaction();
            if (dsubsystem.compareTo("01") == 0 && dtransaction.compareTo("0000") == 0) {
                return true;
            } else {
                String dterminal = detail.getTerminal();
                String dipaddress = detail.getIpaddress();

                TerminalKey terminalKey = new TerminalKey(dterminal, ApplicationDates.getDefaultExpiryTimestamp());
                Terminal terminal = Helper.getSession().get(Terminal.class, terminalKey);

                if (terminal == null) {
                    throw new TorravioException("SEC021", "TERMINAL {0} NO EXISTE", new Object[]{dterminal});
                }
                // The stored IP must equal the request's IP character for character, with no
                // normalising; a null request IP makes compareTo throw, which the catch block
                // reports as a failure.
                if (terminal.getIpaddress().compareTo(dipaddress) != 0) {
                    throw new TorravioException("SEC001", "TERMINAL NO DEFINIDO PARA LA IP {0}", new Object[]{dipaddress});
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // The "es" handler converts the exception into the detail's response, so a false
            // return always comes with that response set.
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
