/*
 * Reads a properties file from the classpath once per name and shares it through a static
 * concurrent cache, so every handler built with the same name reads the same Properties object. A
 * missing or unreadable file is logged and cached as empty. It is not retried, and every key in it
 * reads as null.
 */
package com.torravio.common.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Archivo &lt;nombre&gt;.properties del classpath (leido una vez). Una clave ausente da null.
 */
public class PropertiesHandler {

    private static final Logger LOGGER = Logger.getLogger(PropertiesHandler.class);

    private static final Map<String, Properties> FILES = new ConcurrentHashMap<String, Properties>();

    private final Properties properties;

    public PropertiesHandler(String pName) {
        // computeIfAbsent runs load at most once per name, even when several threads build
        // handlers together.
        properties = FILES.computeIfAbsent(pName, PropertiesHandler::load);
    }

    public String getValue(String pKey) {
        return properties.getProperty(pKey);
    }

    public String getStringValue(String pKey) {
        return getValue(pKey);
    }

    public int getIntValue(String pKey) {
        // An absent key throws NullPointerException, and non-numeric text throws
        // NumberFormatException. Surrounding spaces are accepted, so " 30 " gives 30.
        return Integer.parseInt(getValue(pKey).trim());
    }

    /** Valores separados por comas; vacia si la clave no existe. */
    public List<String> getList(String pKey) {
        List<String> list = new ArrayList<String>();
        String value = getValue(pKey);
        if (value != null) {
            // Items are trimmed and empty ones dropped, so "a, ,b," gives [a, b].
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    private static Properties load(String pName) {
        Properties properties = new Properties();
        // The name is resolved by the class loader, relative to the classpath root.
        try (InputStream in = PropertiesHandler.class.getClassLoader().getResourceAsStream(pName + ".properties")) {
            if (in == null) {
                LOGGER.warn("No existe " + pName + ".properties en el classpath");
            } else {
                properties.load(in);
            }
        } catch (IOException e) {
            LOGGER.error("No se pudo leer " + pName + ".properties", e);
        }
        return properties;
    }
}
