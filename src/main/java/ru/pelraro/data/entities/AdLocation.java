package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place in the app where ads are shown.
 */
@DatabaseTable(tableName = AdLocation.TABLE_NAME)
public class AdLocation {

    public static final String TABLE_NAME = "ad_location";

    public enum Type {
        MESSAGE, MSG_BODY, MESSAGEBELOW
    }

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    private Type type;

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
}
