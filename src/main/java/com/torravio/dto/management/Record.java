/*
 * A Table row holds an ordered list of Fields, looked up by name without regard to case. Its
 * number may stay null until Table.addRecord gives it the list position.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Row of a Table. The number is 0-based; a record without one is numbered by Table.addRecord.
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer number;
    /**
     * Insertion order is kept and duplicate names are allowed, so a name lookup returns the first
     * match.
     */
    private final List<Field> fields = new ArrayList<>();

    public Record() {
    }

    public Record(int number) {
        this.number = number;
    }

    public Integer getNumber() {
        return number;
    }

    /**
     * Package-private, so outside the package a number can be set only through the constructor or
     * by Table.addRecord.
     */
    void setNumber(Integer number) {
        this.number = number;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    // null when absent, name ignoring case
    public Field findFieldByName(String name) {
        for (Field f : fields) {
            // Fields with a null name are skipped, and equalsIgnoreCase(null) is false, so
            // searching for null finds nothing.
            if (f.getName() != null && f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Find-or-create: a new Field keeps the name as passed, has a null value and is appended last.
     */
    public Field findFieldByNameCreate(String name) {
        Field f = findFieldByName(name);
        if (f == null) {
            f = new Field(name);
            fields.add(f);
        }
        return f;
    }

    public Field get(String name) {
        return findFieldByName(name);
    }

    /**
     * Returns null both when the field is absent and when its value is null.
     */
    public Object getValue(String name) {
        Field f = findFieldByName(name);
        return f == null ? null : f.getValue();
    }

    @Override
    public String toString() {
        return "Record" + number + fields;
    }
}
