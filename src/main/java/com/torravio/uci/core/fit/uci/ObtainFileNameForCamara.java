package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.TorravioException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base de los manejadores que buscan el archivo de camara (camara de compensacion) a cargar.
 */
public abstract class ObtainFileNameForCamara extends DetailProcess {

    private static final Pattern FECHA = Pattern.compile("(\\d{8})");

    /** Fecha ddMMyyyy del nombre del archivo (primeros 8 digitos seguidos). */
    protected String obtainDateFromLoteFileName(String fileName) throws Exception {
        Matcher m = FECHA.matcher(fileName);
        if (!m.find()) {
            throw new TorravioException("UCI", "ARCHIVO " + fileName + " SIN FECHA", new Object[] {});
        }
        return m.group(1);
    }
}
