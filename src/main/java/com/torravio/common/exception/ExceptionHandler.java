package com.torravio.common.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

import com.torravio.dto.GeneralResponse;
import com.torravio.uci.common.UCIException;

/**
 * Convierte un error en la respuesta general que recibe el canal. El codigo nunca es nulo
 * ni "0"; los errores sin codigo propio usan UCIERR y llevan la traza.
 */
public class ExceptionHandler {

    private static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class);

    private static final String DEFAULT_CODE = "UCIERR";

    private final Throwable error;

    private final String language;

    public ExceptionHandler(Throwable pError, String pLanguage) {
        error = pError;
        language = pLanguage;
    }

    public GeneralResponse manage() {
        Throwable e = error == null ? new IllegalStateException("ERROR DESCONOCIDO") : error;
        String code = null;
        // "<*>" o un codigo vacio con causa: el error que vale es la causa
        while (e instanceof TorravioException && e.getCause() != null
                && (isBlank(((TorravioException) e).getCode()) || "<*>".equals(((TorravioException) e).getCode()))) {
            e = e.getCause();
        }
        if (e instanceof TorravioException) {
            code = ((TorravioException) e).getCode();
        } else if (e instanceof UCIException) {
            code = ((UCIException) e).getCode();
        }
        boolean coded = !isBlank(code) && !"0".equals(code.trim());
        String message = isBlank(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
        GeneralResponse response = new GeneralResponse(coded ? code.trim() : DEFAULT_CODE, message);
        response.setTechnicalMessage(e.toString());
        if (coded) {
            LOGGER.debug("Error " + code + " (" + language + "): " + message);
        } else {
            LOGGER.error("Error no controlado", e);
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            response.setStackTrace(trace.toString());
        }
        return response;
    }

    private static boolean isBlank(String pText) {
        return pText == null || pText.trim().isEmpty();
    }
}
