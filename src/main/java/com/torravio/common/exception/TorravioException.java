/*
 * Checked business error that carries a code next to a message that may be a MessageFormat
 * pattern. The raw pattern and its parameters are stored separately, so getMessage formats them on
 * each call. ExceptionHandler reads the code, and when it is blank or "<*>" and a cause exists, it
 * reports the cause instead.
 */
package com.torravio.common.exception;

import java.text.MessageFormat;

/**
 * Error de negocio con codigo. El mensaje puede ser un patron de MessageFormat ({0}, {1}, ...).
 */
public class TorravioException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String pattern;

    private final Object[] params;

    public TorravioException(String pCode, String pMessage) {
        // The empty parameter array makes getMessage return the pattern unchanged.
        this(pCode, pMessage, (Throwable) null, new Object[0]);
    }

    public TorravioException(String pCode, String pMessage, Object... pParams) {
        this(pCode, pMessage, (Throwable) null, pParams);
    }

    public TorravioException(String pCode, String pMessage, Throwable pCause, Object[] pParams) {
        super(pMessage, pCause);
        code = pCode;
        pattern = pMessage;
        // A null array becomes an empty one, so getMessage can read params.length with no null
        // check.
        this.params = pParams == null ? new Object[0] : pParams;
    }

    public String getCode() {
        return code;
    }

    /** El mensaje con los parametros aplicados. */
    @Override
    public String getMessage() {
        // Without parameters the pattern is returned untouched, so braces or apostrophes in a
        // plain message are never run through MessageFormat.
        if (pattern == null || params.length == 0) {
            return pattern;
        }
        // For example, pattern "Cuenta {0} sin saldo" with params {"123"} gives "Cuenta 123 sin
        // saldo". A malformed pattern, such as an unclosed brace, makes MessageFormat throw, and
        // the raw pattern is returned instead.
        try {
            return MessageFormat.format(pattern, params);
        } catch (IllegalArgumentException e) {
            return pattern;
        }
    }
}
