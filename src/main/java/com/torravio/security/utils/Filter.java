package com.torravio.security.utils;

import com.torravio.dto.management.Detail;

/**
 * Filtro de seguridad de peticiones: acepta la peticion sin cambios (sin respuesta asignada).
 * Para rechazarla se lanza una excepcion.
 */
public final class Filter {

    private Filter() {
    }

    public static Detail execute(Detail pDetail) throws Exception {
        return pDetail;
    }
}
