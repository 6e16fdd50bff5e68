/*
 * Copies the detail's CONC value into the CONCEPTO field of the first FINANCIERO record, leaving
 * the table alone when the value is null or the table is absent or empty.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class SetConcept extends DetailProcess {

    @Override
    public boolean process() {
        try {
            Table table = this.detail.findTableByAlias("FINANCIERO");
            Object conc = this.detail.findFieldByName("CONC").getValue();
            if (conc != null && table != null &&
                    table.getRecordCount() > 0) {
                // Only the first record gets the value.
                Record rec = table.getRecords().iterator().next();
                rec.findFieldByName("CONCEPTO").setValue(conc);
            }
            return true;
        } catch (Exception ex) {
            // Any failure becomes a response on the detail, and the method returns false.
            ex.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(ex, "es");
            this.detail.setResponse(eh.manage());
            return false;
        }
    }

}
