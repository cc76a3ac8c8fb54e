package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A url to be called back (a pong) once the network allows; kept until it has been sent.
 */
@DatabaseTable(tableName = PongUrl.TABLE_NAME)
public class PongUrl {

    public static final String TABLE_NAME = "pong_url";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "url")
    private String url;

    public PongUrl() {
    }

    public PongUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
