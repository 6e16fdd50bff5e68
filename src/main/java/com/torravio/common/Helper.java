package com.torravio.common;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.resource.transaction.spi.TransactionStatus;

import com.torravio.common.conectivity.HbSession;

/**
 * Sesion de Hibernate del hilo actual y su transaccion. Begin, commit y rollback solo actuan
 * cuando el estado de la transaccion lo permite, porque el codigo los llama sin saberlo.
 */
public final class Helper {

    private static final Logger LOGGER = Logger.getLogger(Helper.class);

    private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

    private static final ThreadLocal<Session> AUXILIAR_SESSION = new ThreadLocal<Session>();

    private Helper() {
    }

    /** Sesion del hilo; si no tiene una abierta, la abre. */
    public static Session getSession() {
        Session session = SESSION.get();
        if (session == null || !session.isOpen()) {
            session = HbSession.getInstance().getSession();
            SESSION.set(session);
        }
        return session;
    }

    public static void setSession(Session pSession) {
        SESSION.set(pSession);
    }

    /** Cierra la sesion del hilo (deshaciendo lo pendiente) y la desvincula. */
    public static void closeSession() {
        Session session = SESSION.get();
        SESSION.remove();
        if (session == null || !session.isOpen()) {
            return;
        }
        try {
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            session.close();
        } catch (RuntimeException e) {
            LOGGER.warn("Error al cerrar la sesion", e);
        }
    }

    public static Session getAuxiliarSession() {
        return AUXILIAR_SESSION.get();
    }

    public static void setAuxiliarSession(Session pSession) {
        AUXILIAR_SESSION.set(pSession);
    }

    public static void beginTransaction() {
        Transaction trx = getSession().getTransaction();
        if (!trx.isActive()) {
            trx.begin();
        }
    }

    public static void commitTransaction() {
        Transaction trx = getSession().getTransaction();
        if (trx.isActive()) {
            trx.commit();
        }
    }

    /** Deshace la transaccion activa y descarta los cambios que la sesion tenga en memoria. */
    public static void rollbackTransaction() {
        Session session = getSession();
        if (session.getTransaction().isActive()) {
            session.getTransaction().rollback();
        }
        session.clear();
    }

    public static void flushTransaction() {
        if (getSession().getTransaction().isActive()) {
            getSession().flush();
            commitTransaction();
        }
    }

    /** Verdadero tambien cuando no hay transaccion iniciada: con ambos se decide si iniciar otra. */
    public static boolean isCommitted() {
        TransactionStatus status = getSession().getTransaction().getStatus();
        return status.isOneOf(TransactionStatus.COMMITTED, TransactionStatus.NOT_ACTIVE);
    }

    public static boolean isRolledBack() {
        TransactionStatus status = getSession().getTransaction().getStatus();
        return status.isOneOf(TransactionStatus.ROLLED_BACK, TransactionStatus.MARKED_ROLLBACK,
                TransactionStatus.FAILED_COMMIT);
    }

    public static Serializable save(Object pBean) {
        return getSession().save(pBean);
    }

    public static void update(Object pBean) {
        getSession().update(pBean);
    }

    /** Un bean nulo (registro no encontrado) se ignora. */
    public static void saveOrUpdate(Object pBean) {
        if (pBean != null) {
            getSession().saveOrUpdate(pBean);
        }
    }

    public static Object getBean(Class<?> pClass, Serializable pKey) {
        return getSession().get(pClass, pKey);
    }

    @SuppressWarnings("rawtypes")
    public static SQLQuery createSQLQuery(String pSql) {
        return getSession().createSQLQuery(pSql);
    }

    /** Siguiente valor de una secuencia de la base. */
    public static Integer nextValue(String pSequence) {
        Session session = getSession();
        Dialect dialect = ((SessionFactoryImplementor) session.getSessionFactory()).getJdbcServices().getDialect();
        Number value = (Number) session.createSQLQuery(dialect.getSequenceNextValString(pSequence)).uniqueResult();
        return value.intValue();
    }

    /** Conexion JDBC propia, fuera de la sesion; quien la pide la cierra. */
    public static Connection getConnection() throws SQLException {
        return HbSession.getInstance().getConnection();
    }
}
