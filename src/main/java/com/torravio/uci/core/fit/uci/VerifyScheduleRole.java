/*
 * Refuses a transaction when the caller's role has no schedule row covering the current database
 * time. Details flagged _AUTOLOTE=1, SIG details and transactions that SqlHelper cannot resolve
 * pass unchecked. Otherwise an HQL count over Tschedulerole runs with the company, role,
 * subsystem, transaction, version, weekday, default expiry timestamp and HHmm time. A count of
 * zero marks the detail CON and raises GEN037, which the catch turns into the detail's response
 * while returning false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.trans.Transactionid;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Validacion del horario permitido por rol
 *
 */

public class VerifyScheduleRole extends DetailProcess {
    private static final String HQL_SCHEDULEROLE = 
            "SELECT count(*)  FROM  com.torravio.hb.persistence.safe.Tschedulerole t WHERE t.pk.cpersona_compania = :cpersona_compania AND   t.pk.crol = :crol AND   t.pk.csubsistema = :csubsistema AND   t.pk.ctransaccion = :ctransaccion AND   t.pk.versiontransaccion = :versiontransaccion AND   t.pk.diasemana = :diasemana AND   t.pk.fhasta = :fhasta AND   :hora between t.horadesde and t.horahasta ";

     @Override
    public boolean process() {
        try {
            String autolote = (String)detail.findFieldByNameCreate("_AUTOLOTE").getValue();
            // Only the exact value "1" skips validation; null or any other value continues to the
            // checks.
            if ((autolote != null) && (autolote.compareTo("1") == 0)) {
                return true;
            }
            String type = detail.getType();
            if (type.compareTo("SIG") != 0) {
                Integer cpersona_compania = detail.getCompany();
                Integer crol = detail.getRole();
                String csubsistema = detail.getSubsystem();
                String ctransaccion = detail.getTransaction();
                String versiontransaccion = detail.getVersion();
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(ApplicationDates.getInstance().getDataBaseDate());
                DecimalFormat day = new DecimalFormat("##");

                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Tuesday gives "3",
                // which is later parsed back to Integer 3 for diasemana.
                String diasemana = day.format(calendar.get(Calendar.DAY_OF_WEEK));
                Transactionid transactionid =
                    SqlHelper.getInstance().getTransactionid(csubsistema, ctransaccion, versiontransaccion);
                UtilHB utilHB = new UtilHB();
                if (transactionid != null) {
                    utilHB.setSentence(HQL_SCHEDULEROLE);
                    utilHB.setInteger("cpersona_compania", cpersona_compania);
                    utilHB.setInteger("crol", crol);
                    utilHB.setString("csubsistema", csubsistema);
                    utilHB.setString("ctransaccion", ctransaccion);
                    utilHB.setString("versiontransaccion", versiontransaccion);
                    utilHB.setInteger("diasemana", new Integer(diasemana));
                    // Only schedule rows whose fhasta equals the default expiry timestamp are
                    // counted.
                    utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
                    SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
                    // The time is matched as a four-digit string, e.g. 14:05 becomes "1405", and
                    // is tested between horadesde and horahasta.
                    utilHB.setString("hora", sdf.format(ApplicationDates.getInstance().getDataBaseDate()));
                    Long schedulerole = (Long) utilHB.getObject();

                    // A null result lets the transaction through; only an explicit zero count
                    // rejects it.
                    if ((schedulerole != null) && (schedulerole.compareTo(new Long(0)) == 0)) {
                        detail.setType("CON");
                        throw new TorravioException("GEN037", "TRANSACCION NO PERMITIDA PARA ESTE ROL", new Object[] {});
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(ex, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
