/*
 * Lazily built singleton that reads uciParameters.properties from the classpath and layers JVM
 * system properties over it in a CompositeConfiguration. getInstance builds it on first call under
 * a lock; getValue, getStringValue and getIntValue then read through the composite, which asks the
 * system layer first.
 */
package com.torravio.uci.common;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

/**
 * Parametros de la UCI (uciParameters.properties); una propiedad del sistema con el
 * mismo nombre reemplaza el valor del archivo.
 */
public final class Parameters {

    public static final String FILE = "uciParameters.properties";

    private static Parameters instance;

    /**
     * CompositeConfiguration returns the value from the first added configuration that holds the
     * key, which is why system is added before file.
     */
    private final CompositeConfiguration config = new CompositeConfiguration();

    private Parameters() {
        try {
            SystemConfiguration system = new SystemConfiguration();
            // With delimiter parsing off, a value such as "a,b" stays one string instead of being
            // split into a list.
            system.setDelimiterParsingDisabled(true);
            PropertiesConfiguration file = new PropertiesConfiguration();
            file.setDelimiterParsingDisabled(true);
            // Any failure while loading is rethrown below as IllegalStateException, so getInstance
            // throws instead of returning a half-built instance.
            file.load(Parameters.class.getClassLoader().getResource(FILE));
            config.addConfiguration(system);
            config.addConfiguration(file);
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo leer " + FILE, e);
        }
    }

    /**
     * synchronized so concurrent first calls build only one instance; if construction throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized Parameters getInstance() {
        if (instance == null) {
            instance = new Parameters();
        }
        return instance;
    }

    public static Configuration getConfig() {
        return getInstance().config;
    }

    public String getValue(String pKey) {
        return config.getString(pKey);
    }

    public String getStringValue(String pKey) {
        return getValue(pKey);
    }

    public int getIntValue(String pKey) {
        // getInt throws when the key is absent or its value is not a number, unlike getValue,
        // which returns null for an absent key.
        return config.getInt(pKey);
    }
}
