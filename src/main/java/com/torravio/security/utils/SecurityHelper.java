package com.torravio.security.utils;

/**
 * Filtro de seguridad por modulo. Esta instalacion no tiene filtro propio, asi que no esta
 * activo para ningun modulo.
 */
public final class SecurityHelper {

    private SecurityHelper() {
    }

    public static boolean isSecurityFilterActive(String pModule) {
        return false;
    }
}
