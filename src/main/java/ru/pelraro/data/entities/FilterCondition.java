/*
 * Maps one sender address of a filter to a row of filter_condition, linked to its filter by the
 * filter's generated row id.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One sender address a filter matches.
 */
@DatabaseTable(tableName = FilterCondition.TABLE_NAME)
public class FilterCondition {

    public static final String TABLE_NAME = "filter_condition";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    /**
     * Stores the filter's generated_id, not its server _id, so the filter must have been created
     * to have one.
     */
    @DatabaseField(columnName = "filter", foreign = true)
    private Filter filter;
    @DatabaseField(columnName = "value")
    private String value;

    public FilterCondition() {
    }

    public FilterCondition(Filter filter, String value) {
        this.filter = filter;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
