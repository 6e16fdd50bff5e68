package com.torravio.uci.core.fit.uci;

import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.UciTestSupport;

import org.hibernate.Session;

/** Request building, FIT's log and rows of the handler tests. */
public final class Requests {

    private Requests() {
    }

    /** A request of the shipped transaction with the given fields (name, value, ...). */
    static Detail request(String pSubsystem, String pTransaction, String... pFields) throws Exception {
        Detail d = UciTestSupport.detail(pSubsystem, pTransaction, "01", "MAN");
        // pFields holds name/value pairs; an odd length throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < pFields.length; i += 2) {
            d.addField(new Field(pFields[i], pFields[i + 1]));
        }
        return d;
    }

    static Table table(Detail pDetail, String pName, boolean pFinancial, Record... pRecords) {
        // The name serves as both arguments; the table is added to pDetail and also returned.
        Table t = new Table(pName, pName);
        t.setFinancial(pFinancial);
        for (Record r : pRecords) {
            t.addRecord(r);
        }
        pDetail.addTable(t);
        return t;
    }

    static Record record(String... pFields) {
        Record r = new Record();
        for (int i = 0; i < pFields.length; i += 2) {
            r.addField(new Field(pFields[i], pFields[i + 1]));
        }
        return r;
    }

    static Object field(Detail pDetail, String pName) {
        Field f = pDetail.findFieldByName(pName);
        // Null when the field is absent, so callers can assert on a missing field.
        return f == null ? null : f.getValue();
    }

    /** Number of Details FIT received so far. */
    static int mark() {
        // Taken before a send, so later lookups see only Details received after it.
        return UciTestSupport.FIT.received.size();
    }

    /** The first Detail of subsystem/transaction that FIT received after the mark, or null. */
    static Detail atFit(int pMark, String pSubsystem, String pTransaction) {
        synchronized (UciTestSupport.FIT.received) {
            // Returns the first match only; later ones with the same subsystem and transaction are
            // ignored.
            for (Detail d : UciTestSupport.FIT.received.subList(pMark, UciTestSupport.FIT.received.size())) {
                if (pSubsystem.equals(d.getSubsystem()) && pTransaction.equals(d.getTransaction())) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Runs native SQL in its own session: a SELECT gives its single value, other statements the row count. */
    public static Object sql(String pSql) {
        Session s = HbSession.getInstance().getSession();
        try {
            s.beginTransaction();
            // The check is case-sensitive: a lower-case or indented "select" goes to
            // executeUpdate. uniqueResult throws if more than one row comes back.
            Object result = pSql.startsWith("SELECT") ? s.createSQLQuery(pSql).uniqueResult()
                    : s.createSQLQuery(pSql).executeUpdate();
            s.getTransaction().commit();
            return result;
        } finally {
            s.close();
        }
    }
}
