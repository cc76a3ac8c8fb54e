package ru.pelraro.logic.content;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.data.entities.AdLocation;

/**
 * A full-screen ad and the place it is shown in. Only these are stored so far: the code here reads
 * no other field of it.
 */
@DatabaseTable(tableName = Interstitial.TABLE_NAME)
public class Interstitial implements AdvertisingContent<Interstitial> {

    public static final String TABLE_NAME = "interstitial";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "location_type", dataType = DataType.ENUM_STRING)
    private AdLocation.Type locationType;

    public Interstitial() {
    }

    public long getId() {
        return id;
    }

    @Override
    public Advertising.Type getType() {
        return Advertising.Type.INTERSTITIAL;
    }
}
