/*
 * Keeps a separate map of named lot fields for each thread, created on first access, so steps
 * running a lot on one thread can publish values that later steps on that same thread read back.
 * Every accessor goes through getFieldMap, so no call order is required.
 */
package com.torravio.uci.core.fit.uci.lote;

import com.torravio.dto.management.Field;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoteHelper {

    /**
     * Campos del lote guardados por hilo
     */
    private static final ThreadLocal<Map<String,Field>> threadFields = new ThreadLocal<Map<String,Field>>();
    
    /**
     * The map's values view is returned, so it reflects later addField and removeField calls made
     * on this thread.
     */
    public static Collection<Field> getFieldList() throws Exception {
        Map<String, Field> map = getFieldMap();
        return map.values();
    }
    
    public static Map<String, Field> getFieldMap() throws Exception {
        Map<String, Field> map = threadFields.get();
        if (map == null) {
            map = new HashMap<>();
            threadFields.set(map);
        }
        return map;
    }

    /**
     * Adding a name that is already present replaces the earlier Field.
     */
    public static void addField(String name, Object value) throws Exception {
        Map<String, Field> map = getFieldMap();
        Field field = new Field(name, value);
        map.put(name, field);
    }

    /**
     * Remover un campo
     */
    public static void removeField(String name) throws Exception {
        Map<String, Field> map = getFieldMap();
        map.remove(name);
    }
}
