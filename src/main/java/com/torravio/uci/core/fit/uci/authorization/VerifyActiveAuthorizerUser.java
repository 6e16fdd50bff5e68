/*
 * Looks up the session records of a user to tell whether the user is active and from which
 * terminal. verificaActiveUser runs a read-only query for Tusersesion rows of the user whose
 * fhasta equals the default expiry timestamp, and the other two methods build on that list.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.uci.client.UCILogger;

import java.util.Iterator;
import java.util.List;

public class VerifyActiveAuthorizerUser {

    private final String HQL_USERACTIVE = "from com.torravio.hb.persistence.safe.Tusersesion tus where tus.pk.cusuario=:user and tus.pk.fhasta=:fhasta";

    /**
     *In case that exist a active authorizer user this method return the terminal of user.
     * @param user
     * @return String
     * @throws Exception
     */
    public String obtainTerminalActiveUser(String user) throws Exception {
        List<Tusersesion> listusersession = this.verificaActiveUser(user);
        // An empty string is returned when the query failed or found no rows; when several rows
        // match, only the first terminal is used because the loop breaks after one.
        String terminal = "";
        if (listusersession != null) {
            for (Iterator<Tusersesion> iterator = listusersession.iterator(); iterator.hasNext();) {
                Tusersesion tusersesion = iterator.next();
                terminal = tusersesion.getCterminal();
                break;
            }
        }
        return terminal;
    }

    public List<Tusersesion> verificaActiveUser(String user) throws Exception {
        List<Tusersesion> listusersession = null;
        try {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(this.HQL_USERACTIVE);
            utilHB.setString("user", user);
            utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
            utilHB.setReadonly(true);
            // Query errors are logged and not rethrown, so on failure callers receive null instead
            // of an exception.
            listusersession = utilHB.getList(false);
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
        }
        return listusersession;
    }

    /**
     * Returns true when at least one matching session row exists.
     */
    public boolean verifyActiveUser(String user) throws Exception {
        List<Tusersesion> listusersession = this.verificaActiveUser(user);
        if (!listusersession.isEmpty())
            return true;
        else
            return false;
    }

}
