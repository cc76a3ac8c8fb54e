package ru.pelraro.data.dao;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO that keeps its objects in a cache and can reload cached objects after their rows were
 * written around it (by raw SQL).
 */
public interface UpdatableObjectsDao {

    /**
     * Reloads the cached objects with these ids from their rows.
     */
    void refresh(List<Object> ids) throws SQLException;
}
