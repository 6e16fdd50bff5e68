/*
 * Holds the document number and the movement list that Detail.toFinancialRequest builds, one item
 * per financial record.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Financial view of a Detail, see Detail.toFinancialRequest().
public class FinancialRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String document;
    private final List<ItemRequest> items = new ArrayList<>();

    public FinancialRequest(String document) {
        this.document = document;
    }

    public String getDocument() {
        return document;
    }

    /**
     * Returns the live list; Detail adds its items to it directly.
     */
    public List<ItemRequest> getItems() {
        return items;
    }
}
