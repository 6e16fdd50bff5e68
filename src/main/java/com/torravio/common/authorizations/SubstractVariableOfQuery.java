package com.torravio.common.authorizations;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variables {nombre} de un criterio: nombre -> expresion regular que ubica su marcador en la
 * sentencia.
 */
public class SubstractVariableOfQuery {

    private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]+)\\}");

    public Map<String, String> mapVariables(String pCriterio) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        Matcher m = VARIABLE.matcher(pCriterio);
        while (m.find()) {
            map.put(m.group(1), Pattern.quote(m.group()));
        }
        return map;
    }
}
