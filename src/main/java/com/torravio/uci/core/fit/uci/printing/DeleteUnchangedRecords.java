/*
 * Narrows the detail's ucitransaccionesdia table to the single record whose
 * TRECIBOMOVIMIENTOS:NUMEROMENSAJE equals the detail's MENSAJERECIBO field, unless _NEEDAUT is
 * set, in which case the table is left alone.
 */
package com.torravio.uci.core.fit.uci.printing;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.core.fit.uci.DetailProcess;

public class DeleteUnchangedRecords extends DetailProcess {

    public boolean process() {
        try {
            String auth = (String) detail.findFieldByNameCreate("_NEEDAUT").getValue();
            // Any non-null _NEEDAUT value skips the filtering and reports success.
            if (auth != null) {
                return true;
            }
            Record rec = null;
            String message = (String) detail.findFieldByNameCreate("MENSAJERECIBO").getValue();
            Table t = detail.findTableByAlias("ucitransaccionesdia");
            for (int i = 0; i < t.getRecordCount(); i++) {
                Record r = t.findRecordByNumber(i);
                String msg = (String) r.findFieldByNameCreate("TRECIBOMOVIMIENTOS:NUMEROMENSAJE").getValue();
                if (msg.compareTo(message) == 0) {
                    rec = r;
                    break;
                }
            }
            // Clearing comes after the scan so rec still holds the matched record; when nothing
            // matches, rec is still null when it is added.
            t.clearRecords();
            t.addRecord(rec);

            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
