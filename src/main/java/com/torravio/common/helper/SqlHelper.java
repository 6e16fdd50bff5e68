/*
 * Stateless singleton that reads single rows by primary key from the thread's Hibernate session.
 * Session.get returns null when no row has that key, so callers must check for null.
 */
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;

/**
 * Lecturas frecuentes sobre la sesion del hilo; null si el registro no existe.
 */
public final class SqlHelper {

    private static final SqlHelper INSTANCE = new SqlHelper();

    private SqlHelper() {
    }

    public static SqlHelper getInstance() {
        return INSTANCE;
    }

    /** Fecha contable vigente de la sucursal. */
    public Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch) {
        // The third key part is the default expiry timestamp from ApplicationDates, so only the
        // branch row keyed with that timestamp is read.
        return Helper.getSession().get(Taccountingdatebranch.class,
                new TaccountingdatebranchKey(pCompany, pBranch, ApplicationDates.getDefaultExpiryTimestamp()));
    }

    public Transactionid getTransactionid(String pSubsystem, String pTransaction, String pVersion) {
        // The row is found by the full key of subsystem, transaction and version, so all three are
        // needed.
        return Helper.getSession().get(Transactionid.class, new TransactionidKey(pSubsystem, pTransaction, pVersion));
    }
}
