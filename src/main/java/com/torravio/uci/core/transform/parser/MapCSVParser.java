/*
 * Reads one record of tab-separated text into a map and exposes its entries as Parser field
 * values. message2Map skips the first line, takes the second as the header and maps the third to
 * header names, with values trimmed. parse stores each entry under the {KEY} pattern when the
 * structure defines that property; serialize builds a map of all field value keys to string
 * values. The reader is opened and closed inside message2Map, so readRecord and next work only
 * while it runs.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapCSVParser extends Parser {

    private Map<?, ?> det = new HashMap<Object, Object>();

    private BufferedReader in;

    private List<String> header;

    public MapCSVParser(String pStructure) throws Exception {
        this.setStructure(pStructure);
        super.fillFields();
    }

    private char token = '\t';

    /**
     * The finally block closes the reader even when reading fails.
     */
    private Map<?, ?> message2Map(Serializable pMessage) throws Exception {
        try {
            String data = "" + pMessage;
            this.in = new BufferedReader(new CharArrayReader(data.toCharArray()));
            this.in.readLine();

            header = this.readLine();
            return this.next();
        } finally {
            this.in.close();
        }
    }

    public Map<Object, Object> next() throws Exception {
        return this.readRecord();
    }

    /**
     * Columns missing from a short line give null: header a, b, c and line "1\t2" give a=1, b=2,
     * c=null; an empty header name stops the mapping.
     */
    public Map<Object, Object> readRecord() throws Exception {
        Map<Object, Object> m = new HashMap<Object, Object>();
        List<String> lData = this.readLine();

        // Only end of input yields an empty list; a blank line splits into one empty string.
        if (lData.size() == 0) {
            return null;
        }

        for (int index = 0; index < this.header.size(); index++) {
            String key = this.header.get(index);
            if ((key == null) || (key.compareTo("") == 0)) {
                break;
            }

            String val = null;

            try {
                val = lData.get(index);
            } catch (Exception e) {
                val = null;
            }
            m.put(key, (val == null) ? val : val.trim());
        }
        return m;
    }

    private List<String> readLine() throws Exception {
        List<String> ldata = new ArrayList<String>();
        String line = this.in.readLine();
        if (line == null) {
            return ldata;
        }
        // String.split drops trailing empty fields, so a line ending in tabs has fewer columns
        // than the header.
        String[] data = line.split("" + token);
        for (String head : data) {
            ldata.add(head);
        }
        return ldata;
    }

    @Override
    public void parse(Serializable pMessage) throws Exception {
        this.det = this.message2Map(pMessage);

        for (String property : this.fields.keySet()) {
            if (property.compareTo("{KEY}") == 0) {
                for (Map.Entry<?, ?> en : this.det.entrySet()) {
                    super.setFieldValue("{KEY}", en.getKey().toString(), en.getValue());
                }
            }
        }
    }

    @Override
    public Serializable serialize() throws Exception {
        Map<Object, Object> data = new HashMap<Object, Object>();

        for (String property : this.fields.keySet()) {
            // Every field value key goes into the map, not just those set by parse.
            if (property.compareTo("{KEY}") == 0) {
                for (String name: this.getFieldValueKeys()) {
                    Object value = this.getFieldValue(name);

                    value = BeanManager.convertObject(value, String.class);
                    data.put(name, value);
                }
            }
        }

        return (Serializable) data;
    }

    @Override
    public String print() throws Exception {
        return this.det.toString();
    }

    /**
     * Proba clase
     *
     * @param args
     */
    public static void main(String[] args) {
        // Round trip of a two-entry map through MapParser, printing the field keys and the
        // serialized map.
        try {
            HbSession hb = HbSession.getInstance();
            Helper.setSession(hb.getSession());

            Map<Object, Object> data = new HashMap<Object, Object>();
            data.put("Prueba", "Valor1");
            data.put("Prueba 2", "Valor2");

            MapParser mp = new MapParser("MAP");
            mp.parse((Serializable) data);
            System.out.println(mp.getFieldValueKeys());
            data = (Map) mp.serialize();
            System.out.println(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
