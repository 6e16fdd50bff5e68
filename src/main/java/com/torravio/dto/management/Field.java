/*
 * Holds one named value of any type, together with a string old value and a datatype label. On
 * read it converts the value to text or to a BigDecimal, and that conversion is the only logic
 * here.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;

// Named value of a Detail or of a Record.
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;
    /**
     * Only stored and returned here; no method in this class compares it with value.
     */
    private String oldValue;
    private String datatype;

    public Field(String name) {
        this.name = name;
    }

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Goes through toString, so a BigDecimal 12.50 gives "12.50" and an Integer 7 gives "7".
     */
    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    // null or blank gives null
    public BigDecimal getBigDecimalValue() {
        // A BigDecimal is returned as it is, without parsing; a null value passes through the cast
        // as null.
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Other values are parsed from their trimmed text, so " 12.50 " gives 12.50; text that is
        // not a number makes the BigDecimal constructor throw NumberFormatException.
        String s = value.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
