/*
 * Gives each caller the same log4j logger named com.torravio, created once when the class loads.
 */
package com.torravio.common.logger;

import org.apache.log4j.Logger;

/**
 * Logger general de la aplicacion.
 */
public final class TorravioLogger {

    private static final Logger LOGGER = Logger.getLogger("com.torravio");

    private TorravioLogger() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
