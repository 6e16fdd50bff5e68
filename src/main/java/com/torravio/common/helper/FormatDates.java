package com.torravio.common.helper;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.torravio.common.ApplicationDates;

/**
 * Formatos de fecha de la aplicacion.
 */
public final class FormatDates {

    private static final FormatDates INSTANCE = new FormatDates();

    private FormatDates() {
    }

    public static FormatDates getInstance() {
        return INSTANCE;
    }

    /** Formato de un tiempo transcurrido (milisegundos como fecha): uno nuevo por llamada. */
    public DateFormat getTimeCountFormat() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** Particion yyyyMM de una fecha contable. */
    public static String formatFPartition(java.sql.Date pDate) {
        return pDate == null ? null : new SimpleDateFormat("yyyyMM").format(pDate);
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return ApplicationDates.getDefaultExpiryTimestamp();
    }
}
