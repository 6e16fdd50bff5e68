/*
 * Keeps the named field values of one message structure, whose definitions are read from
 * persistence, and leaves reading, writing and printing of the raw message to subclasses. The
 * caller sets the structure name and then calls fillFields, which loads the structure record and
 * its ordered field list for that name and the default expiry timestamp. It registers each field
 * by name, marks fields whose type starts with a digit as id parts, and applies initial values.
 * setFieldValue accepts only registered names, so it throws until fillFields has run, and getId
 * joins the id-part values in sorted type order.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Parser {

    protected String errorCode;

    protected String errorMessage;

    protected boolean hasError = false;

    /**
     * Field definitions keyed by field name; setFieldValue rejects any name missing here.
     */
    protected Map<String, Tmessagestructurefields> fields = new HashMap<>();

    protected Tmessagestructure structureData = null;

    protected List<Tmessagestructurefields> lfields;

    /**
     * Id-part definitions keyed by their type value; stays null until fillFields runs, which makes
     * getId throw.
     */
    protected Map<String, Tmessagestructurefields> iDfields = null;

    private String structure;

    /**
     * Values keyed by realName when one is given, otherwise by field name, so getFieldValue must
     * be asked with that same key.
     */
    private Map<String, Object> fieldValues = new HashMap<>();

    /**
     * Item indexes taken from "fin:" names; each key is stored as its own value, so this acts as a
     * set.
     */
    private Map<String, String> rubro = new HashMap<>();

    public void setFieldValue(String field, Object value) throws Exception {
        this.setFieldValue(field, null, value);
    }

    public void setFieldValue(String field, String realName, Object value)
            throws Exception {

        // The name check comes before the null test, so an unknown field throws even when its
        // value is null or empty.
        if (!fields.containsKey(field))
            throw new UCIException("P001", "El campo " + field + " no se encuentra registrado en la estructura "
                    + this.structure);

        if (value == null)
            return;

        if (value instanceof String) {
            if (((String) value).compareTo("") == 0)
                return;
        }
        if (realName != null) {
            // Example: realName "FIN:03:AMOUNT" lowercases to start with "fin:", a colon sits at
            // position 6, name becomes "03:AMOUNT" and the index is "03". "fin:03" has no second
            // colon and records nothing.
            if (realName.toLowerCase().indexOf("fin:") == 0 && realName.indexOf(':', 4) > 0) {
                String name = realName.substring(4);
                String index = name.substring(0, name.indexOf(":"));
                rubro.put(index, index);
            }
        }
        // With a realName the registered field name itself is not used as the key.
        this.fieldValues.put(realName == null ? field : realName, value);

    }

    public boolean hasItem(String pItem) {
        return rubro.containsKey(pItem);
    }

    public Set<String> getItems() {
        return rubro.keySet();
    }

    public Set<String> getValueKeys() {
        return this.fields.keySet();
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public Object getFieldValue(String field) throws Exception {
        return fieldValues.get(field);
    }

    public Set<String> getFieldValueKeys() throws Exception {
        return this.fieldValues.keySet();
    }

    public String getStructure() {
        return structure;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isHasError() {
        return hasError;
    }

    public abstract Serializable serialize() throws Exception;

    public abstract void parse(Serializable message) throws Exception;

    public abstract String print() throws Exception;

    /**
     * fill per fields from Tmessagestructurefields.
     *
     * @throws Exception
     */
    protected void fillFields() throws Exception {

        /* construyo definicion de fieldnames e ids */
        TmessagestructureKey k = new TmessagestructureKey(this.structure, ApplicationDates.getDefaultExpiryTimestamp());
        this.structureData = Helper.getSession().get(Tmessagestructure.class, k);

        String hql = "from com.torravio.hb.persistence.uci.Tmessagestructurefields p "
                + "where p.pk.cestructura=:estructura and p.pk.fhasta=:fhasta order by p.orden";

        UtilHB util = new UtilHB(hql);
        util.setString("estructura", this.structure);
        util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // Ordered by orden, so lfields keeps the configured field order.
        this.lfields = util.getList();

        this.iDfields = new HashMap<>();
        for (Tmessagestructurefields tmessagestructurefields : this.lfields) {

            String fieldType = tmessagestructurefields.getTipocampo();
            // Keyed by type, so two fields with the same digit type leave only the later one as an
            // id part.
            if (fieldType != null && Character.isDigit(fieldType.charAt(0))) {
                iDfields.put(fieldType, tmessagestructurefields);
            }

            this.fields.put(tmessagestructurefields.getPk().getCnombre(), tmessagestructurefields);

            // Runs after the field is registered just above; empty-string initial values are
            // skipped by setFieldValue.
            if (tmessagestructurefields.getValorinicial() != null) {
                this.setFieldValue(tmessagestructurefields.getPk().getCnombre(), tmessagestructurefields.getValorinicial());
            }
        }
    }

    public Tmessagestructure getStructureData() throws Exception {
        // Loads lazily when fillFields has not already filled it.
        if (this.structureData == null) {
            TmessagestructureKey k = new TmessagestructureKey(this.structure, ApplicationDates.getDefaultExpiryTimestamp());
            this.structureData = Helper.getSession().get(Tmessagestructure.class, k);
        }
        return this.structureData;
    }

    public List<Tmessagestructurefields> getLfields() {
        return lfields;
    }

    public String getId() throws Exception {
        if (this.iDfields != null && !this.iDfields.isEmpty()) {
            String id = "";
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = this.iDfields.keySet().iterator(); it.hasNext(); ) {
                keys.add(it.next());
            }
            // Sorted as strings, so type "10" comes before "2"; a missing value is appended as the
            // text "null".
            Collections.sort(keys);
            for (String key : keys) {
                id += getFieldValue(iDfields.get(key).getPk().getCnombre());
            }
            return id;
        } else {
            // Reached when fillFields has not run or the structure has no digit-typed fields.
            throw new Exception("ESTRUCTURA SIN ID");
        }

    }

}
