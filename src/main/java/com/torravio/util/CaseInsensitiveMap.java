package com.torravio.util;

import java.util.TreeMap;

/** Mapa de claves de texto que no distingue mayusculas y minusculas; admite valores nulos. */
public class CaseInsensitiveMap<V> extends TreeMap<String, V> {

    private static final long serialVersionUID = 1L;

    public CaseInsensitiveMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
