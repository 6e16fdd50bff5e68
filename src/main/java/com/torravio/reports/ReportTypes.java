package com.torravio.reports;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;

/** Formatos de salida de los reportes: texto plano. */
public enum ReportTypes {
    TEXT, TEXT1;

    /** Un exportador nuevo en cada llamada. */
    @SuppressWarnings("rawtypes")
    public JRExporter getExporter() {
        return new JRTextExporter();
    }

    public String getContentType() {
        return "text/plain";
    }
}
