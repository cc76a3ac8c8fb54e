package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The ad banners of a place in the app. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = BannersContent.TABLE_NAME)
public class BannersContent {

    public static final String TABLE_NAME = "banners_content";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public BannersContent() {
    }

    public long getId() {
        return id;
    }
}
