/*
 * Singleton wrapper over the log4j logger named UCI that maps its own level names onto log4j:
 * warning to warn, severe and throwing to error.
 */
package com.torravio.uci.client;

import org.apache.log4j.Logger;

/**
 * Bitacora de la UCI sobre log4j.
 */
public final class UCILogger {

    private static final UCILogger INSTANCE = new UCILogger();

    /**
     * Every call goes through one logger named "UCI", so its level and appenders come from the
     * log4j configuration for that name.
     */
    private final Logger logger = Logger.getLogger("UCI");

    private UCILogger() {
    }

    public static UCILogger getInstance() {
        return INSTANCE;
    }

    public void info(String pMessage) {
        logger.info(pMessage);
    }

    public void debug(String pMessage) {
        logger.debug(pMessage);
    }

    public void debug(String pMessage, Throwable pError) {
        logger.debug(pMessage, pError);
    }

    public void warning(String pMessage) {
        logger.warn(pMessage);
    }

    public void severe(String pMessage) {
        logger.error(pMessage);
    }

    /**
     * pError must not be null, since its message is read first and used as the log text.
     */
    public void throwing(Throwable pError) {
        logger.error(pError.getMessage(), pError);
    }
}
