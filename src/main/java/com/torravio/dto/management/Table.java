/*
 * Holds a detail table: its name, alias, flags, paging data and query criteria, plus an ordered
 * list of Records. addRecord numbers any record that has no number, and findRecordByNumber
 * searches by that number rather than by position. The record and criteria lists are created once
 * and returned live, so callers edit them in place.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Table of a Detail: records plus query criteria and paging data.
public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private boolean financial;
    private boolean readonly;
    private boolean special;
    private int iBloque;
    private Integer pageNumber;
    private Integer requestedRecords;
    // "0"/"1", never null
    private String hasMorePages = "0";
    private final List<Record> records = new ArrayList<>();
    private final List<Criterion> criteria = new ArrayList<>();

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isFinancial() {
        return financial;
    }

    public void setFinancial(boolean financial) {
        this.financial = financial;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public int getIBloque() {
        return iBloque;
    }

    public void setIBloque(int iBloque) {
        this.iBloque = iBloque;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer requestedRecords) {
        this.requestedRecords = requestedRecords;
    }

    public String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages == null ? "0" : hasMorePages;
    }

    /**
     * The list itself is returned, not a copy; adding to it directly skips the numbering that
     * addRecord does.
     */
    public List<Record> getRecords() {
        return records;
    }

    /**
     * The same list object as getRecords.
     */
    public List<Record> getRealData() {
        return records;
    }

    public int getRecordCount() {
        return records.size();
    }

    // a record without number gets its position
    public void addRecord(Record record) {
        // The number is the list size before the add. With three records present, an unnumbered
        // record gets 3. If an earlier record was numbered by hand, for example 3, the same number
        // can appear twice.
        if (record.getNumber() == null) {
            record.setNumber(records.size());
        }
        records.add(record);
    }

    /**
     * Only the records are cleared; criteria, paging fields and hasMorePages keep their values.
     */
    public void clearRecords() {
        records.clear();
    }

    // by record number, not by position; null when absent
    public Record findRecordByNumber(int number) {
        for (Record r : records) {
            // Records with a null number are skipped before the Integer is unboxed. When numbers
            // repeat, the first record in list order is returned.
            if (r.getNumber() != null && r.getNumber() == number) {
                return r;
            }
        }
        return null;
    }

    // live list
    public List<Criterion> getCriteria() {
        return criteria;
    }

    public void addCriterion(Criterion criterion) {
        criteria.add(criterion);
    }

    @Override
    public String toString() {
        return "Table[" + name + "/" + alias + "]" + records;
    }
}
