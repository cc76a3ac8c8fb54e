package ru.pelraro.data.cmd.database;

import java.util.Arrays;
import java.util.Map;

/**
 * A copy of one table row as it was before a command changed it: its column names and values as
 * strings. It builds the statements that write the row back; they take the values as arguments.
 */
public class DatabaseRow<T> implements ResultEntry {

    private final Class<T> dataClass;
    private final String table;
    private final String[] columns;
    private final String[] values;

    public DatabaseRow(Class<T> dataClass, String table, String[] columns, String[] values) {
        this.dataClass = dataClass;
        this.table = table;
        this.columns = Arrays.copyOf(columns, columns.length);
        this.values = Arrays.copyOf(values, values.length);
    }

    public Class<T> getDataClass() {
        return dataClass;
    }

    /**
     * @return the index of the column, or -1 when the row has no such column
     */
    public int getColumnIndex(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }

    public String[] getValues() {
        return Arrays.copyOf(values, values.length);
    }

    /**
     * UPDATE of every other column where the id column matches; the id is the last argument.
     */
    public String getUpdateQuery(String idColumn) {
        StringBuilder sql = new StringBuilder("UPDATE `").append(table).append("` SET ");
        boolean first = true;
        for (String column : columns) {
            if (column.equals(idColumn)) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            sql.append('`').append(column).append("` = ?");
            first = false;
        }
        return sql.append(" WHERE `").append(idColumn).append("` = ?").toString();
    }

    public String getInsertQuery() {
        return insert("INSERT");
    }

    public String getReplaceQuery() {
        return insert("INSERT OR REPLACE");
    }

    /**
     * SELECT of the id of the row that has the given column values; the values are the arguments,
     * in the order of the map.
     */
    public String getSelectIdQuery(String idColumn, Map<String, String> columnValues) {
        StringBuilder sql = new StringBuilder("SELECT `").append(idColumn).append("` FROM `").append(table)
                .append("` WHERE ");
        boolean first = true;
        for (String column : columnValues.keySet()) {
            if (!first) {
                sql.append(" AND ");
            }
            sql.append('`').append(column).append("` = ?");
            first = false;
        }
        return sql.toString();
    }

    private String insert(String verb) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append('`').append(columns[i]).append('`');
            marks.append('?');
        }
        return verb + " INTO `" + table + "` (" + names + ") VALUES (" + marks + ")";
    }

    @Override
    public String toString() {
        return table + Arrays.toString(values);
    }
}
