package com.torravio.uci.server.sender;

/**
 * Tipo de envio: REQUEST espera respuesta; RESPONSE y ADVICE solo se envian.
 */
public enum SendType {
    REQUEST("REQ"), RESPONSE("RES"), ADVICE("ADV");

    private final String code;

    SendType(String pCode) {
        this.code = pCode;
    }

    public String getCode() {
        return code;
    }
}
