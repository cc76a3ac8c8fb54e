/*
 * Resolves the given field name to its column through ORMLite's table metadata, then queries the
 * account's folders ascending by that column. An unknown field name fails with SQLException before
 * any query runs.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Loads the folders of an account ordered by one field of MailBoxFolder, named as in the class
 * (for example "index", kept in the column sort_index).
 */
public class LoadFolderOrdered extends DatabaseCommand<String, MailBoxFolder, Integer> {

    /**
     * A Java field name of MailBoxFolder, not a column name; columnOf maps it to the column.
     */
    private final String orderField;

    public LoadFolderOrdered(Context context, String login, String orderField) {
        super(context, MailBoxFolder.class, login);
        this.orderField = orderField;
    }

    @Override
    public CommandResult.Result2<MailBoxFolder, Integer> onExecute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> builder = dao.queryBuilder().orderBy(columnOf(dao, orderField), true);
        builder.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getParams());
        return new CommandResult.Result2<>(builder.query());
    }

    private static String columnOf(Dao<MailBoxFolder, Integer> dao, String field) throws SQLException {
        // The table info is read from BaseDaoImpl, so any other Dao implementation throws
        // ClassCastException here.
        for (FieldType fieldType : ((BaseDaoImpl<MailBoxFolder, Integer>) dao).getTableInfo().getFieldTypes()) {
            // Field names match exactly and case-sensitively; for example, index maps to
            // sort_index.
            if (fieldType.getFieldName().equals(field)) {
                return fieldType.getColumnName();
            }
        }
        throw new SQLException("No field " + field + " in " + MailBoxFolder.TABLE_NAME);
    }
}
