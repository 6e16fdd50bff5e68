/*
 * Takes the next "SLOGCANAL" value from Helper, zero-pads it and adds it to the inherited detail
 * as field SECUENCIA with response "0". Any exception is turned into an error response and a false
 * return instead of being thrown.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Field;

/**
 * Genera la secuencia utilizada por SIAF
 */
public class GenerateSiafSequence extends DetailProcess {

    /**
     * Longitud de la secuencia
     */
    private final int length = 5;

    @Override
    public boolean process() {
        try {
            Integer seq = Helper.nextValue("SLOGCANAL");
            String sequence = String.valueOf(seq);

            // Pads only when the value is shorter than five characters: 42 becomes "00042", while
            // a value of six or more digits is kept whole, not cut.
            for (; sequence.length() < length;)
                sequence = "0" + sequence;
            Field field = new Field("SECUENCIA", sequence);
            detail.addField(field);
            detail.setResponse(new GeneralResponse("0"));
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
}
