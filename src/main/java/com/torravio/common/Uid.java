package com.torravio.common;

/** Identificador unico usado directamente como id de mensaje (mismo formato que MessageIdGenerator). */
public final class Uid {

    private Uid() {
    }

    public static String getString() {
        return MessageIdGenerator.getInstance().generateId(null);
    }
}
