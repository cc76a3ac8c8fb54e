package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * One condition of a {@link FilteredQuery}: it appends one clause to the query's where.
 */
public interface QueryCondition {
    void appendTo(Where<?, ?> where) throws SQLException;
}
