package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdLocation;

/**
 * The ad contents of one class for one kind of place (the column location_type).
 */
public class ContentTypeQuery<T> implements QueryCondition {

    private final AdLocation.Type type;
    private final Class<T> contentClass;

    public ContentTypeQuery(AdLocation.Type type, Class<T> contentClass) {
        this.type = type;
        this.contentClass = contentClass;
    }

    public Class<T> getContentClass() {
        return contentClass;
    }

    @Override
    public void appendTo(Where<?, ?> where) throws SQLException {
        where.eq("location_type", type);
    }
}
