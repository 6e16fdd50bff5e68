package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.util.List;
import java.util.Objects;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/** Rows and requests of the authorization tests, written and read as the database holds them. */
final class AuthorizationRows {

    /**
     * Spliced into the SQL text as a literal, not bound as a parameter.
     */
    static final String FHASTA = "TIMESTAMP '2999-12-31 00:00:00'";

    static {
        // the server, its in-memory database and the FIT stand-in start before any row is touched
        Objects.requireNonNull(UciTestSupport.FIT);
    }

    private AuthorizationRows() {
    }

    /** A new message number, unique in the test JVM. */
    static String newMessage() {
        // Rows are looked up by message and rule, so a fresh message keeps tests from reading each
        // other's rows.
        return "T" + System.nanoTime();
    }

    /** The stored Detail XML of a request of USUARIO1. */
    static String storedXml(String pMessage, String pTransaction, String pCurrency) {
        // Built by concatenation without escaping, so the arguments must contain no quotes, "<" or
        // "&".
        return "<detail><main subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" type=\"MAN\" channel=\"PC\""
                + " company=\"2\" user=\"USUARIO1\" terminal=\"T001\" messageid=\"" + pMessage + "\">"
                + "<field name=\"CUENTA\" value=\"0012345678\"/><field name=\"CMONEDA\" value=\"" + pCurrency + "\"/></main></detail>";
    }

    /** One authorization-rule row of a transaction of USUARIO1 with the given status. */
    static void storePending(String pMessage, int pRule, String pTransaction, String pCurrency, String pStatus) {
        // ?1 to ?5 are bound in argument order by bind, so pRule goes in as an int.
        execute("INSERT INTO TAUTORIZACIONESTRANSACCION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, CSUBSISTEMA, CTRANSACCION,"
                + " VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, CESTATUSAUTORIZACION, MENSAJE) VALUES (?1, ?2, " + FHASTA
                + ", '04', ?3, '01', 'USUARIO1', ?4, ?5)", pMessage, pRule, pTransaction, pStatus,
                storedXml(pMessage, pTransaction, pCurrency));
    }

    /** The row's status, result code, result text, process message id and stored message. */
    static Object[] row(String pMessage, int pRule) {
        // The cast returns the stored message as text of at most 4000 characters.
        List<Object[]> rows = query("SELECT CESTATUSAUTORIZACION, CRESULTADO, RESULTADO, NUMEROMENSAJE_PROCESO,"
                + " CAST(MENSAJE AS VARCHAR(4000)) FROM TAUTORIZACIONESTRANSACCION WHERE NUMEROMENSAJE = ?1 AND CREGLAAUTORIZACION = ?2",
                pMessage, pRule);
        // Throws IndexOutOfBoundsException when no row matches.
        return rows.get(0);
    }

    /** A request of the authorization screen for the stored transaction 04/pTransaction/01 of USUARIO1. */
    static Detail request(String pUciTransaction, String pMessage, int pRule, String pTransaction, String pStatus)
            throws Exception {
        // An authorization-screen request (subsystem 00) made by SUPERVISOR1, not by USUARIO1, who
        // made the movement.
        Detail d = UciTestSupport.detail("00", pUciTransaction, "01", "MAN");
        d.setUser("SUPERVISOR1");
        d.findFieldByNameCreate("CSUBSISTEMA").setValue("04");
        d.findFieldByNameCreate("CTRANSACCION").setValue(pTransaction);
        d.findFieldByNameCreate("VERSIONTRANSACCION").setValue("01");
        d.findFieldByNameCreate("USERTRANSACTION").setValue("USUARIO1");
        d.findFieldByNameCreate("NUMMSJ").setValue(pMessage);
        d.findFieldByNameCreate("NUMRULE").setValue(String.valueOf(pRule));
        d.findFieldByNameCreate("ESTATUS").setValue(pStatus);
        return d;
    }

    static void execute(String pSql, Object... pParams) {
        // try-with-resources closes the session even if the update fails before commit.
        try (Session s = HbSession.getInstance().getSession()) {
            s.beginTransaction();
            bind(s.createNativeQuery(pSql), pParams).executeUpdate();
            s.getTransaction().commit();
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object[]> query(String pSql, Object... pParams) {
        try (Session s = HbSession.getInstance().getSession()) {
            // Rows come back as Object[] only for queries of two or more columns; a single-column
            // query gives plain values, which is what value is for.
            return (List<Object[]>) bind(s.createNativeQuery(pSql), pParams).list();
        }
    }

    /** The single value of a one-column query, null if no row. */
    static Object value(String pSql, Object... pParams) {
        try (Session s = HbSession.getInstance().getSession()) {
            List<?> l = bind(s.createNativeQuery(pSql), pParams).list();
            return l.isEmpty() ? null : l.get(0);
        }
    }

    private static NativeQuery<?> bind(NativeQuery<?> pQuery, Object[] pParams) {
        for (int i = 0; i < pParams.length; i++) {
            // Positional parameters are numbered from 1, matching ?1, ?2… in the SQL.
            pQuery.setParameter(i + 1, pParams[i]);
        }
        return pQuery;
    }
}
