/*
 * Serializable query condition attached to a Table. Only the name is fixed at construction; the
 * rest is set afterwards. Detail writes each property as an attribute of a criterion element, so
 * after an XML round trip the value comes back as attribute text, whatever type it had.
 */
package com.torravio.dto.management;

import java.io.Serializable;

// Query condition of a Table.
public class Criterion implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private String origenDB;
    private String condition;
    /**
     * Typed as Object; toXml writes it through toString.
     */
    private Object value;
    /**
     * Read back from XML through toInteger, so blank text gives null.
     */
    private Integer order;

    public Criterion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getOrigenDB() {
        return origenDB;
    }

    public void setOrigenDB(String origenDB) {
        this.origenDB = origenDB;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
