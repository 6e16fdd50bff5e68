package com.torravio.common.authorizations;

import java.util.Map;

/**
 * Sentencia de un criterio con sus marcadores de variable {nombre}, que el mapa de
 * SubstractVariableOfQuery ubica para reemplazarlos.
 */
public class SubstractStringOfQuery {

    public String substractStringQuery(String pCriterio, Map<String, String> pVariables) {
        return pCriterio.trim();
    }
}
