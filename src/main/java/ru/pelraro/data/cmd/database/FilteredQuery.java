/*
 * Builds one ORMLite WHERE from the content type condition, which is always first, plus any added
 * conditions, and runs it on the given DAO.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A content type query narrowed by further conditions; all of them must hold.
 */
public class FilteredQuery {

    private final List<QueryCondition> conditions = new ArrayList<>();

    public FilteredQuery(ContentTypeQuery<?> typeQuery) {
        conditions.add(typeQuery);
    }

    public FilteredQuery addCondition(QueryCondition condition) {
        conditions.add(condition);
        return this;
    }

    public <T, ID> List<T> query(Dao<T, ID> dao) throws SQLException {
        QueryBuilder<T, ID> builder = dao.queryBuilder();
        Where<T, ID> where = builder.where();
        for (QueryCondition condition : conditions) {
            condition.appendTo(where);
        }
        // and(n) joins the last n clauses on the where with AND, so each condition must append
        // exactly one clause; with only the type condition there is nothing to join.
        if (conditions.size() > 1) {
            where.and(conditions.size());
        }
        return builder.query();
    }
}
