package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A statistics link of an ad. Only its row id is stored so far: the code here reads no other field of it.
 */
@DatabaseTable(tableName = AdsStatistic.TABLE_NAME)
public class AdsStatistic {

    public static final String TABLE_NAME = "ads_statistic";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public AdsStatistic() {
    }

    public long getId() {
        return id;
    }

    /**
     * What the user did with an ad; each kind is reported to the ad's statistics links.
     */
    public enum ActionType {
        CLICK, ONDEEPLINKCLICK, SHOWNONSCROLL, CLOSEDBYUSER
    }
}
