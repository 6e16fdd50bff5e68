package com.torravio.query;

import com.torravio.uci.common.Parameters;

/**
 * Parametros de los reportes (claves report.* de uciParameters.properties); una clave ausente da
 * null o false.
 */
public final class ReportsParam {

    private static final ReportsParam INSTANCE = new ReportsParam();

    private ReportsParam() {
    }

    public static ReportsParam getInstance() {
        return INSTANCE;
    }

    public String getStringValue(String pKey) {
        return Parameters.getInstance().getValue(pKey);
    }

    public boolean getBooleanValue(String pKey) {
        String value = getStringValue(pKey);
        return value != null && ("1".equals(value.trim()) || Boolean.parseBoolean(value.trim()));
    }
}
