/*
 * Deletes the transaction authorizations of a solicitude whose SOLICITUD record already had a
 * value, limited to rows ending on the default expiry date; errors are ignored and processing
 * always continues.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.dto.management.Table;

import org.hibernate.SQLQuery;

public class ValidateMantSolicitude extends DetailProcess {

    private static final String SQL_DELETE_AUTHORIZATIONS = "delete from tautorizacionestransaccion " + " where csolicitud = :psolicitud" +
                                                            " and fhasta= :fhasta";

    @Override
    public boolean process() {
        Table tableSolicitud = this.detail.findTableByAlias("SOLICITUD");
        // The old value of the first field of the first record signals a prior solicitude.
        String oldSolicitud = tableSolicitud == null ? null : tableSolicitud.getRecords()
                                                         .iterator().next().getFields()
                                               .iterator().next().getOldValue();
        // A null or empty old value means nothing is deleted.
        if (oldSolicitud != null && oldSolicitud.compareTo("") != 0) {
            try {
                // The key is read from the request-wide detail in RequestData, not from
                // this.detail.
                String psolicitud = RequestData.getDetail().findFieldByName("CSOLICITUD")
                                               .getStringValue();
                SQLQuery sql = Helper.createSQLQuery(SQL_DELETE_AUTHORIZATIONS);
                sql.setString("psolicitud", psolicitud);
                sql.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
                sql.executeUpdate();
            } catch (Exception e) {
                //No necesita realizar nada si no encuentra código de la solicitud
            }
        }
        // True regardless of whether the delete ran or failed.
        return true;
    }

}
