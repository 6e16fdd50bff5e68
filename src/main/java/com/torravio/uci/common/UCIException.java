/*
 * Checked exception that carries a code string alongside its message; each constructor sets the
 * code once and getCode reads it.
 */
package com.torravio.uci.common;

import java.text.MessageFormat;

/**
 * Error de la UCI con su codigo.
 */
public class UCIException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;

    public UCIException(String pCode, String pMessage) {
        super(pMessage);
        this.code = pCode;
    }

    public UCIException(String pCode, String pPattern, Object[] pArgs) {
        // MessageFormat replaces {0}, {1} and so on with pArgs; a single quote in the pattern
        // starts quoted text, so a literal apostrophe must be written twice.
        super(MessageFormat.format(pPattern, pArgs));
        this.code = pCode;
    }

    public UCIException(String pCode, String pMessage, Throwable pCause) {
        super(pMessage, pCause);
        this.code = pCode;
    }

    public String getCode() {
        return code;
    }
}
