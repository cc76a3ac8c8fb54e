package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A statistics link of an ad: its row id, the ad card it belongs to (the card's statistic
 * collection is read through this link), the url to call and the action it reports.
 */
@DatabaseTable(tableName = AdsStatistic.TABLE_NAME)
public class AdsStatistic {

    public static final String TABLE_NAME = "ads_statistic";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    @DatabaseField(columnName = "ads_card", foreign = true)
    private AdsCard adsCard;

    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "action_type")
    private ActionType actionType;

    public AdsStatistic() {
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public ActionType getActionType() {
        return actionType;
    }

    /**
     * What the user did with an ad; each kind is reported to the ad's statistics links.
     */
    public enum ActionType {
        CLICK, ONDEEPLINKCLICK, SHOWNONSCROLL, CLOSEDBYUSER
    }
}
