package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place in the app where ads are shown (a mail's body, below a mail...), and the filter that
 * chooses the ads of that place.
 */
@DatabaseTable(tableName = AdLocation.TABLE_NAME)
public class AdLocation {

    public static final String TABLE_NAME = "ad_location";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    private Type type;
    @DatabaseField(columnName = "filter")
    private String filter;

    public AdLocation() {
    }

    public static AdLocation withType(Type type) {
        AdLocation location = new AdLocation();
        location.type = type;
        return location;
    }

    public Type getType() {
        return type;
    }

    public String getFilter() {
        return filter;
    }

    public enum Type {
        MESSAGE, MESSAGEBELOW, MSG_BODY
    }
}
