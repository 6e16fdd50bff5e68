/*
 * Checks that the AS400 link answers by running a one-row query against SYSIBM.SYSDUMMY1 in the
 * auxiliary Hibernate session. process calls sendTransaction, which stores a fresh session in
 * Helper, begins a transaction, runs verifyConnection on that session, commits and finally closes
 * it. Any failure, including one while closing, is wrapped as TorravioException AS400-01. process
 * then turns it into the detail's response and returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.uci.client.UCILogger;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.type.StandardBasicTypes;

/**
 * Permite verificar la conexion al AS400 (SIAF) mediante una consulta simple
 * en la sesion auxiliar.
 *
 */
public class VerifyConnectionSiafAs400 extends DetailProcess {

    /**
     * The column alias conexion is the name verifyConnection binds as an integer scalar.
     */
    private final String SQL_QUERY_CONNECTION = "SELECT 1 conexion FROM SYSIBM.SYSDUMMY1";

    /**
     * Abre la sesion auxiliar, verifica la conexion y cierra la sesion
     */
    private void sendTransaction() throws Exception {
        try {
            // The session must be stored in Helper first, because verifyConnection and the steps
            // below read it back from there.
            Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance()
                                                       .getSession());
            Helper.getAuxiliarSession().beginTransaction();
            verifyConnection();
            Helper.getAuxiliarSession().getTransaction().commit();
        } catch (Exception ex) {
            throw new TorravioException("AS400-01",
                                       "Error Al Establecer Conexión Con El AS400",
                                       ex, new Object[0]);
        } finally {
            try {
                // An exception thrown here replaces any exception already propagating from the
                // catch block.
                Helper.getAuxiliarSession().close();
            } catch (Exception e) {
                throw new TorravioException("AS400-01",
                                           "Error Al Establecer Conexión Con El AS400",
                                           e, new Object[0]);
            }
        }
    }

    @Override
    public boolean process() {
        try {
            sendTransaction();
        } catch (Exception ex) {
            ExceptionHandler eh = new ExceptionHandler(ex, "es");
            this.detail.setResponse(eh.manage());
            return false;
        }
        return true;
    }

    /**
     * Consulta de prueba en el AS400 para comprobar que la comunicacion sigue
     * activa
     */
    private void verifyConnection() throws Exception {
        SQLQuery sqlQuery = Helper.getAuxiliarSession()
                                  .createSQLQuery(SQL_QUERY_CONNECTION);
        ScrollableResults existRecord = sqlQuery.addScalar("conexion",
                                                           StandardBasicTypes.INTEGER)
                                                .scroll(ScrollMode.FORWARD_ONLY);

        // With a forward-only scroll, next moves onto the single row so getInteger(0) reads the
        // selected 1, which is only logged.
        existRecord.next();
        Integer numRegistros = existRecord.getInteger(0);
        UCILogger.getInstance()
                 .info("Se tiene conexion al As400, se procede a Insertar en  Fit y Siaf " +
                       numRegistros);
    }
}
