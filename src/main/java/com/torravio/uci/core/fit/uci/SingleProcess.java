/*
 * Marks the detail as a MAN transaction, stamps it with a message id generated for its channel and
 * with the database timestamp, presets a success response and hands it to TorravioSender. The
 * detail returned by the send replaces the one this process holds.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.core.fit.TorravioSender;

public class SingleProcess extends DetailProcess {

    @Override
    public boolean process() {
        try {

            detail.setType("MAN");
            detail.findFieldByNameCreate(
                    "_REAL_MSG").setValue(MessageIdGenerator.getInstance().generateId(detail.getChannel()));
            detail.findFieldByNameCreate(
                    "_REAL_TIME").setValue(ApplicationDates.getInstance().getDataBaseTimestamp());
            // The success response is set before sending. If any step in the try fails, the catch
            // overwrites it with the handled error.
            detail.setResponse(new GeneralResponse("0",
                                                   "TRANSACCION REALIZADA CORRECTAMENTE"));
            TorravioSender fs = new TorravioSender(detail);
            Detail det = fs.send();
            this.detail = det;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(ex, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }

}
