package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;

/**
 * Fechas de la aplicacion: la de vigencia indefinida (2999-12-31) y la actual.
 */
public final class ApplicationDates {

    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

    private static final ApplicationDates INSTANCE = new ApplicationDates();

    private ApplicationDates() {
    }

    public static ApplicationDates getInstance() {
        return INSTANCE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return new Timestamp(DEFAULT_EXPIRY_TIMESTAMP.getTime());
    }

    public static Date getDefaultExpiryDate() {
        return Date.valueOf("2999-12-31");
    }

    public static Timestamp getDBTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** Fecha de hoy, sin hora. */
    public static Date getDBDate() {
        return Date.valueOf(LocalDate.now());
    }

    /** Instante actual, con milisegundos (forma parte de claves primarias). */
    public Timestamp getDataBaseTimestamp() {
        return getDBTimestamp();
    }

    /** Fecha actual conservando la hora; toString() da yyyy-MM-dd. */
    public Date getDataBaseDate() {
        return new Date(System.currentTimeMillis());
    }
}
