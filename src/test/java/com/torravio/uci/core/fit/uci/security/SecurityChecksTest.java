/*
 * Checks the security chain for 04/6201. request builds a maintenance detail from a user, session,
 * terminal and IP. check sends it and compares the answer's code and user message with the
 * expected ones. It also requires exactly one new message at FIT when the code is "0" and none
 * otherwise. The failing cases change one of the four values of the passing request. run calls
 * RolValidate or AmountValidate directly with a role, expects process to return false and returns
 * the code it set.
 */
package com.torravio.uci.core.fit.uci.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.fit.uci.DetailProcess;

import org.junit.Test;

/** Chain 04 6201 01 (and login 01 0000 01): UserValidate, SessionValidate, TerminalValidate, SingleProcess. */
public class SecurityChecksTest {

    /** USUARIO1 in session S0001 on terminal T001 at 127.0.0.1 (security.sql). */
    private static Detail request(String pUser, String pSession, String pTerminal, String pIp) throws Exception {
        Detail d = UciTestSupport.detail("04", "6201", "01", "MAN");
        d.setUser(pUser);
        d.setSessionid(pSession);
        d.setTerminal(pTerminal);
        d.setIpaddress(pIp);
        return d;
    }

    /** Sends the request and checks the answer's code and message, and whether it reached FIT. */
    private static void check(Detail pRequest, String pCode, String pMessage) throws Exception {
        // Counting before and after assumes nothing else reaches FIT during this send.
        int before = UciTestSupport.FIT.received.size();
        Detail answer = UciTestSupport.send(pRequest);
        assertEquals(pCode, answer.getResponse().getCode());
        assertEquals(pMessage, answer.getResponse().getUserMessage());
        assertEquals("0".equals(pCode) ? 1 : 0, UciTestSupport.FIT.received.size() - before);
    }

    @Test
    public void requestThatPassesTheChecksIsAnsweredByFit() throws Exception {
        check(request("USUARIO1", "S0001", "T001", "127.0.0.1"), "0", "TRANSACCION REALIZADA CORRECTAMENTE");
    }

    @Test
    public void eachFailedCheckAnswersItsError() throws Exception {
        // Each line changes exactly one value of the passing request: an unknown, inactive or
        // other-company user, another session, an unknown terminal or an unregistered IP.
        check(request("USUARIO9", "S0001", "T001", "127.0.0.1"), "SEC002", "USUARIO USUARIO9 NO EXISTE");
        check(request("USUARIO2", "S0001", "T001", "127.0.0.1"), "SEC016", "EL USUARIO USUARIO2 NO ESTA ACTIVO");
        check(request("USUARIO3", "S0001", "T001", "127.0.0.1"), "SEC004", "USUARIO USUARIO3 NO DEFINIDO PARA LA COMPANIA 2");
        check(request("USUARIO1", "S0002", "T001", "127.0.0.1"), "SEC011", "EL USUARIO USUARIO1 NO ESTA EN SESION");
        check(request("USUARIO1", "S0001", "T009", "127.0.0.1"), "SEC021", "TERMINAL T009 NO EXISTE");
        check(request("USUARIO1", "S0001", "T001", "10.0.0.9"), "SEC001", "TERMINAL NO DEFINIDO PARA LA IP 10.0.0.9");
    }

    @Test
    public void sessionIsNotDemandedOnChannelsWithoutItForLotesNorAtLogin() throws Exception {
        Detail batch = request("USUARIO1", null, "T001", "127.0.0.1");
        // On channel BAT a request without a session still passes.
        batch.setChannel("BAT");
        check(batch, "0", "TRANSACCION REALIZADA CORRECTAMENTE");
        Detail lote = request("USUARIO1", null, "T001", "127.0.0.1");
        // With _AUTOLOTE set to "1", a request without a session also passes.
        lote.findFieldByNameCreate("_AUTOLOTE").setValue("1");
        check(lote, "0", "TRANSACCION REALIZADA CORRECTAMENTE");
        // login: unknown user, no session, unknown terminal
        check(request("NUEVO", null, "T009", null), "SEC002", "USUARIO NUEVO NO EXISTE");
        // The same unknown user, terminal and missing session pass once the request is the login
        // 01/0000 of type CON.
        Detail login = request("NUEVO", null, "T009", null);
        login.setSubsystem("01");
        login.setTransaction("0000");
        login.setType("CON");
        check(login, "0", "TRANSACCION REALIZADA CORRECTAMENTE");
    }

    @Test
    public void roleAndAmountChecksRejectAllButLogin() throws Exception {
        // USUARIO3 with role 1 gets SEC023, and USUARIO1 with role 7 gets SEC022 while with role 1
        // it gets SEC024.
        assertEquals("SEC023", run(new RolValidate(), "USUARIO3", 1));
        assertEquals("SEC022", run(new RolValidate(), "USUARIO1", 7));
        assertEquals("SEC024", run(new RolValidate(), "USUARIO1", 1));
        assertEquals("SEC025", run(new AmountValidate(), "USUARIO1", 1));
        Detail login = UciTestSupport.detail("01", "0000", "01", "CON");
        RolValidate rol = new RolValidate();
        rol.setDetail(login);
        // A login detail with no user, session or role still passes RolValidate.
        assertTrue(rol.process());
    }

    private static String run(DetailProcess pHandler, String pUser, Integer pRole) throws Exception {
        Detail d = request(pUser, "S0001", "T001", "127.0.0.1");
        d.setRole(pRole);
        pHandler.setDetail(d);
        assertEquals(false, pHandler.process());
        // A handler that returns false without setting a response would make this line throw
        // instead of returning a code.
        return d.getResponse().getCode();
    }
}
