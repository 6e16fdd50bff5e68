package com.torravio.common.exception;

import java.text.MessageFormat;

/**
 * Error de negocio con codigo. El mensaje puede ser un patron de MessageFormat ({0}, {1}, ...).
 * Un codigo de la forma "COD, TEXTO {0}" lleva el patron en el codigo: entonces el mensaje
 * y los parametros son los valores del patron.
 */
public class TorravioException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String pattern;

    private final Object[] params;

    public TorravioException(String pCode, String pMessage) {
        this(pCode, pMessage, (Throwable) null, new Object[0]);
    }

    public TorravioException(String pCode, String pMessage, Object... pParams) {
        this(pCode, pMessage, (Throwable) null, pParams);
    }

    public TorravioException(String pCode, String pMessage, Throwable pCause, Object[] pParams) {
        super(pMessage, pCause);
        Object[] params = pParams == null ? new Object[0] : pParams;
        int comma = pCode == null ? -1 : pCode.indexOf(',');
        if (comma > 0) {
            Object[] all = new Object[params.length + 1];
            all[0] = pMessage;
            System.arraycopy(params, 0, all, 1, params.length);
            code = pCode.substring(0, comma).trim();
            pattern = pCode.substring(comma + 1).trim();
            this.params = all;
        } else {
            code = pCode;
            pattern = pMessage;
            this.params = params;
        }
    }

    public String getCode() {
        return code;
    }

    /** El mensaje con los parametros aplicados. */
    @Override
    public String getMessage() {
        if (pattern == null || params.length == 0) {
            return pattern;
        }
        try {
            return MessageFormat.format(pattern, params);
        } catch (IllegalArgumentException e) {
            return pattern;
        }
    }
}
