package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * Peticion que procesa el hilo actual.
 */
public final class RequestData {

    private static final ThreadLocal<Detail> ORIGIN = new ThreadLocal<Detail>();

    private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

    private RequestData() {
    }

    /** Peticion con la que empezo el hilo. */
    public static void setOrigin(Detail pDetail) {
        ORIGIN.set(pDetail);
    }

    public static void setSession(Detail pDetail) {
        DETAIL.set(pDetail);
    }

    public static Detail getDetail() {
        return DETAIL.get();
    }
}
