/*
 * Converts between a map message and this parser's field values: the constructor sets the
 * structure, then calls fillFields. parse copies each map entry into the "{KEY}" field under the
 * entry key's text. serialize builds a new map from the stored keys, with each value converted to
 * String. print shows the last parsed map.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Clase para el parseo de data de tipo MAPA.
 */

public class MapParser extends Parser {

    private Map<?, ?> det;

    public MapParser(String pStructure) throws Exception {
    	super();
    	this.det = new HashMap<>();
        this.setStructure(pStructure);
        super.fillFields();

    }

    @Override
    public void parse(Serializable pMessage) throws Exception {
        // A message that is not a Map fails here with ClassCastException.
        det = (Map<?, ?>) pMessage;
        for (String property : this.fields.keySet()) {
            // Entries are copied only when a "{KEY}" field exists; other fields are ignored.
            if (property.compareTo("{KEY}") == 0) {
                // A null map key makes toString throw NullPointerException.
                for (Map.Entry<?, ?> en : det.entrySet()) {
                    super.setFieldValue("{KEY}",
                            en.getKey().toString(),
                            en.getValue());

                }

            }
        }

    }

    @Override
    public Serializable serialize() throws Exception {
    	Map<Object, Object> data = new HashMap<>();
        for (String property : this.fields.keySet()) {
            if (property.compareTo("{KEY}") == 0) {
                for (String name : getFieldValueKeys()) {
                    Object value = getFieldValue(name);
                    value = BeanManager.convertObject(value, String.class);
                    data.put(name, value);
                }
            }
        }

        // The cast succeeds because HashMap implements Serializable.
        return (Serializable) (data);
    }


    @Override
    public String print() throws Exception {
        // Before any parse, this prints the empty map set in the constructor.
        return this.det.toString();
    }

    public static void main(String[] args) {
        try {
            HbSession hb = HbSession.getInstance();
            Helper.setSession(hb.getSession());
            Map<Object, Object> data = new HashMap<>();
            data.put("Prueba", "Valor1");
            data.put("Prueba 2", "Valor2");
            MapParser mp = new MapParser("MAP");
            mp.parse((Serializable) data);
            System.out.println(mp.getFieldValueKeys());
            data = (Map<Object, Object>) mp.serialize();
            System.out.println(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
