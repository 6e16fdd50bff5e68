/*
 * Logs a throwable at error level through log4j, using its message as text and keeping its stack
 * trace.
 */
package com.torravio.util;

import org.apache.log4j.Logger;

/** Registro de errores de depuracion. */
public final class Debug {

    private static final Logger LOGGER = Logger.getLogger(Debug.class);

    private Debug() {
    }

    public static void error(Throwable pError) {
        LOGGER.error(pError.getMessage(), pError);
    }
}
