/*
 * Converts a Detail message to and from the flat key/value field set kept by Parser, using the
 * property patterns of structure "0". parse stores the Detail and picks a branch for each
 * structure property by its prefix: ctl: copies the detail's own fields, rsp: copies the response,
 * fin: copies one named column of every FINANCIERO record, {tabla} copies every cell of the other
 * tables, and any other property is read as a bean attribute. serialize reverses this into a new
 * Detail. The financial branch and both table helpers share one name-to-table map, so each table
 * is built only once. Table keys hold the table name, a one-based record number and the field
 * name, so record 0 of CUENTAS gives {CUENTAS}:1:saldo.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.BeanManager;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Prefix tests lower-case the property first, so CTL:, Fin: or {TABLA} match the same as their
 * lower-case forms.
 */
public class DetailParser extends Parser {

    // ------/------/------/------/CONSTANTS/------/------/------/------//
    private static final String CTL = "ctl:";

    private static final String FIN = "fin:";

    /**
     * Name of the table that gets the fin: keys rather than the generic {tabla} keys.
     */
    private static final String FINANCIERO = "FINANCIERO";

    private static final String JAVA_LANG_STRING = "java.lang.String";

    /**
     * Last Detail passed to parse, used later by print; before any parse it is an empty Detail.
     */
    private Detail det = new Detail();

    /**
     * The structure must be set before fillFields, which loads the property patterns that parse
     * and serialize iterate.
     */
    public DetailParser() throws Exception {
            this.setStructure("0");
            super.fillFields();
    }

    @Override
    public void parse(Serializable pMessage) throws Exception {
        // The message must be a Detail, or this cast throws ClassCastException.
        det = (Detail)pMessage;
        for (String property : this.fields.keySet()) {
            // Each ctl: property copies every detail field, whatever its suffix, so several ctl:
            // properties repeat the same copy.
            if (property.toLowerCase().indexOf(CTL) == 0) // ctl:*
            {
                this.manageControlFields(det);
            } else if (property.toLowerCase().indexOf("rsp:") == 0) {
                this.manageResponseFields(det);
            } else if (property.toLowerCase().indexOf(FIN) == 0) {
                // Drops the four-character prefix and then everything up to the first colon, so
                // fin:1:amount gives amount; with no further colon the whole remainder is kept.
                String name = property.substring(4);
                name = name.substring(name.indexOf(':') + 1);

                Table fin = det.findTableByName(FINANCIERO);
                if (fin == null) {
                    continue;
                }
                // Records are numbered from zero but keys from one, so record 0 is written as
                // fin:1:amount.
                for (Iterator<Record> itr = fin.getRecords().iterator();itr.hasNext();) {
                    Record r1 = itr.next();
                    String code = "" + (r1.getNumber() + 1);

                    Field f = r1.findFieldByName(name);
                    if (f == null) {
                        continue;
                    }
                    Object value = f.getValue();
                    value = BeanManager.convertObject(value, String.class);
                    // Values are stored as strings, whatever the field's own datatype.
                    super.setFieldValue(property, FIN + code + ":" + name, value);
                }
            } else if (property.toLowerCase().indexOf("{tabla}") > -1) {
                // Financial tables are skipped here because the fin: branch above already covers
                // them.
                for (Table table : det.getTables()) {
                    if (table.isFinancial()) {
                        continue;
                    }

                    for (Record reco : table.getRecords()) {
                        for (Field field : reco.getFields()) {
                            Object value = field.getValue();
                            value = BeanManager.convertObject(value, String.class);
                            // Read-only tables get an RO: prefix, which serialize uses to rebuild
                            // them with the read-only flag set.
                            super.setFieldValue(property, (table.isReadonly() ? "RO:{" : "{") + table.getName() + "}:" +
                                    (reco.getNumber() + 1) + ":" + field.getName(), value);
                        }
                    }

                }
            } else {
                // Any property without a known prefix is taken as a bean attribute path on the
                // Detail itself.
                Object value = BeanManager.getBeanAttributeValue(det, property);
                value = BeanManager.convertObject(value, String.class);
                super.setFieldValue(property, value);
            }
        }
    }

    @Override
    public Serializable serialize() throws Exception {
        // A new Detail is built on each call, so serialize never changes the one kept from parse.
        Detail detail = new Detail();
        // Table name to table, shared by the fin: branch and both table helpers, so a name seen
        // twice maps to one table.
        Map<String, Table> tables = new HashMap<String, Table>();
        for (String property : this.fields.keySet()) {
            // Read before the branch, but only the bean-attribute branch at the end uses this
            // value.
            Object value = this.getFieldValue(property);

            if (property.toLowerCase().indexOf(CTL) == 0) // ctl:*
            {
                this.serializeControlFields(detail);
            } else if (property.toLowerCase().indexOf("rsp:") == 0) {
                this.serializeResponseFields(detail);
            } else if (property.toLowerCase().indexOf(FIN) == 0) {
                // The FINANCIERO table is created once, flagged financial and read-only, but goes
                // into the detail only when its first record is made.
                Table fin = tables.get(FINANCIERO);
                if (fin == null) {
                    fin = new Table(FINANCIERO, FINANCIERO);
                    fin.setFinancial(true);
                    fin.setReadonly(true);
                    tables.put(FINANCIERO, fin);
                }
                String name = property.substring(4);
                name = name.substring(name.indexOf(':') + 1);
                // Each item is parsed as an integer record number and looked up as
                // fin:<item>:<name>; a missing value skips that item.
                Set<String> items = this.getItems();
                for (String item : items) {
                    int index = Integer.valueOf(item);
                    value = this.getFieldValue(FIN + index + ":" + name);
                    if (value == null) {
                        continue;
                    }
                    // Index 0 is raised to 1, so fin:0:x and fin:1:x both go to record 0.
                    if (index == 0) {
                        index = index + 1;
                    }

                    Record r = fin.findRecordByNumber(index - 1);
                    if (r == null) {
                        r = new Record(index - 1);
                        fin.addRecord(r);
                        if (detail.findTableByName(FINANCIERO) == null) {
                            detail.addTable(fin);
                        }
                    }
                    value = BeanManager.convertObject(value, String.class);
                    Field f = new Field(name, value);
                    f.setDatatype(JAVA_LANG_STRING);
                    // Unlike the table helpers, this adds the field without checking the record
                    // for an existing field of the same name.
                    r.addField(f);
                }
            } else if (property.toLowerCase().indexOf("ro:{tabla}") > -1) {
                // This test must come before the plain {tabla} one, since any property holding
                // ro:{tabla} also holds {tabla}.
                this.manageReadOnlyTables(tables, detail);
            } else if (property.toLowerCase().indexOf("{tabla}") > -1) {
                this.manageNonReadOnlyTables(tables, detail);
            } else {
                // The getter's return type sets the conversion target, so a string such as "12"
                // becomes the attribute's own type before it is set.
                Class type = BeanManager.getBeanGetterMethod(detail, property).getReturnType();
                value = BeanManager.convertObject(value, type);

                // A null converted value leaves the attribute at its default in the new Detail.
                if ((value != null) && (type != null)) {
                    BeanManager.setBeanAttributeValue(detail, property, value);
                }
            }
        }

        return detail;
    }

    @Override
    public String print() throws Exception {
        // Prints the Detail kept from the last parse, not one built by serialize.
        return this.det.toXml();
    }

    /**
     * Writes each field under ctl:<name> with the ctl:{CAMPO} pattern, converting values to
     * strings.
     */
    private void manageControlFields(Detail pDetail) throws Exception {
        for (Field field : pDetail.getFields()) {
            Object value = field.getValue();
            value = BeanManager.convertObject(value, String.class);
            super.setFieldValue("ctl:{CAMPO}", "ctl:" + field.getName(), value);
        }
    }

    /**
     * A Detail with no response adds no rsp: values at all.
     */
    private void manageResponseFields(Detail pDetail) throws Exception {
        GeneralResponse resp = pDetail.getResponse();
        if (resp != null) {
            super.setFieldValue("rsp:code", resp.getCode());
            super.setFieldValue("rsp:userMessage", resp.getUserMessage());
            super.setFieldValue("rsp:technicalMessage", resp.getTechnicalMessage());
            super.setFieldValue("rsp:stackTrace", resp.getStackTrace());
        }
    }

    /**
     * Rebuilds detail fields from all ctl: keys; the name is the key after its four-character
     * prefix.
     */
    private void serializeControlFields(Detail pDetail) throws Exception {
        for (String fieldValueKey: this.getFieldValueKeys()) {
            if (fieldValueKey.toLowerCase().indexOf(CTL) != 0) // ctl:*
            {
                continue;
            }
            String name = fieldValueKey.substring(4);
            Object value = this.getFieldValue(fieldValueKey);
            value = BeanManager.convertObject(value, String.class);
            // The text NULL in any case, with surrounding spaces, becomes a real null, so " null "
            // gives a null field value.
            if ((value != null) && (value.toString().toUpperCase().trim().compareTo("NULL") == 0)) {
                value = null;
            }
            Field field = new Field(name, value);
            field.setDatatype(JAVA_LANG_STRING);

            pDetail.addField(field);
        }
    }

    private void serializeResponseFields(Detail pDetail) throws Exception {
        // The response starts from code "0" and is set on the detail even when no rsp: key exists.
        GeneralResponse resp = new GeneralResponse("0");
        for (String fieldValueKey: this.getFieldValueKeys()) {
            if (fieldValueKey.toLowerCase().indexOf("rsp:") != 0) {
                continue;
            }

            String name = fieldValueKey.substring(4);
            Object value = this.getFieldValue(fieldValueKey);
            value = BeanManager.convertObject(value, String.class);
            // Prefix matching ignores case but these name checks do not, so a key such as rsp:CODE
            // matches none and is dropped.
            if (name.compareTo("code") == 0) {
                resp.setCode((String) value);
            }
            if (name.compareTo("userMessage") == 0) {
                resp.setUserMessage((String) value);
            }
            if (name.compareTo("stackTrace") == 0) {
                resp.setStackTrace((String) value);
            }
            if (name.compareTo("technicalMessage") == 0) {
                resp.setTechnicalMessage((String) value);
            }
        }
        pDetail.setResponse(resp);
    }

    /**
     * Rebuilds read-only tables from keys shaped RO:{name}:n:field; e.g. RO:{CUENTAS}:2:saldo
     * gives table CUENTAS, record 1, field saldo.
     */
    private void manageReadOnlyTables(Map<String, Table> pTables, Detail pDetail) throws Exception {
        for (String fieldValueKey: this.getFieldValueKeys()) {
            if (fieldValueKey.toLowerCase().indexOf("ro:{") != 0)
             {
                continue;
            }
            // Starting at 4 skips the RO:{ prefix; the table name ends at the first }: sequence.
            String tableName = fieldValueKey.substring(4, fieldValueKey.indexOf("}:"));
            String aux = fieldValueKey.substring(fieldValueKey.indexOf("}:") + 2);
            // A record part that is not an integer throws NumberFormatException here.
            int index = Integer.parseInt(aux.substring(0, aux.indexOf(':')));
            String name = aux.substring(aux.indexOf(':') + 1);

            Table table = pTables.get(tableName);
            if (table == null) {
                table = new Table(tableName, tableName);
                table.setReadonly(true);
                pTables.put(tableName, table);

                // The table goes into the detail as soon as its first key is seen, even if that
                // key's value turns out null.
                pDetail.addTable(table);
            }

            Object value = this.getFieldValue(fieldValueKey);
            if (value == null) {
                continue;
            }
            // As in the fin: branch, index 0 and 1 both go to record 0.
            if (index == 0) {
                index = index + 1;
            }

            Record r = table.findRecordByNumber(index - 1);
            if (r == null) {
                r = new Record(index - 1);
                table.addRecord(r);
            }

            value = BeanManager.convertObject(value, String.class);
            if ((value != null) && (value.toString().toUpperCase().trim().compareTo("NULL") == 0)) {
                value = null;
            }
            Field f = new Field(name, value);
            f.setDatatype(JAVA_LANG_STRING);
            // When a record already has a field of this name, the first one seen is kept and later
            // ones are dropped.
            if (r.findFieldByName(f.getName()) != null) {
                continue;
            }
            r.addField(f);
        }
    }

    /**
     * Same rebuild as manageReadOnlyTables for keys shaped {name}:n:field, without the read-only
     * flag.
     */
    private void manageNonReadOnlyTables(Map<String, Table> pTables, Detail pDetail) throws Exception {
        for (String fieldValueKey: this.getFieldValueKeys()) {
            // Only keys whose first character is { pass, which leaves out RO: keys, ctl:, rsp: and
            // fin: keys.
            if (fieldValueKey.charAt(0) != '{')
             {
                continue;
            }
            String tableName = fieldValueKey.substring(1, fieldValueKey.indexOf("}:"));
            String aux = fieldValueKey.substring(fieldValueKey.indexOf("}:") + 2);
            int index = Integer.parseInt(aux.substring(0, aux.indexOf(':')));
            String name = aux.substring(aux.indexOf(':') + 1);

            // Tables come from the same shared map as the read-only helper, so a name already
            // built there is reused and keeps its read-only flag.
            Table table = pTables.get(tableName);
            if (table == null) {
                table = new Table(tableName, tableName);
                pTables.put(tableName, table);
                pDetail.addTable(table);
            }

            Object value = this.getFieldValue(fieldValueKey);
            if (value == null) {
                continue;
            }
            if (index == 0) {
                index = index + 1;
            }

            Record r = table.findRecordByNumber(index - 1);
            if (r == null) {
                r = new Record(index - 1);
                table.addRecord(r);
            }

            value = BeanManager.convertObject(value, String.class);
            if ((value != null) && (value.toString().toUpperCase().trim().compareTo("NULL") == 0)) {
                value = null;
            }
            Field f = new Field(name, value);
            f.setDatatype(JAVA_LANG_STRING);
            if (r.findFieldByName(f.getName()) != null) {
                continue;
            }
            r.addField(f);
        }
    }
}
