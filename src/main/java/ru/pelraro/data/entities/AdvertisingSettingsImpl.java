package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The ad settings sent by the server with banners: whether the banners are reloaded while the app
 * is in the foreground, the folders they are not shown in, and how many visits of a screen pass
 * before they show there.
 */
@DatabaseTable(tableName = AdvertisingSettingsImpl.TABLE_NAME)
public class AdvertisingSettingsImpl {

    public static final String TABLE_NAME = "advertising_settings";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "foreground_reload")
    private boolean foregroundReload;
    /**
     * Folder ids separated by commas; null or empty for none.
     */
    @DatabaseField(columnName = "excluded_folders")
    private String excludedFolders;
    @DatabaseField(columnName = "screen_visits_before_show")
    private int screenVisitsBeforeShow;

    public AdvertisingSettingsImpl() {
    }

    public long getId() {
        return id;
    }

    public boolean isForegroundReloadEnabled() {
        return foregroundReload;
    }

    public boolean isFolderAllowed(long folderId) {
        if (excludedFolders != null) {
            for (String excluded : excludedFolders.split(",")) {
                if (excluded.trim().equals(String.valueOf(folderId))) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getScreenVisitsBeforeShow() {
        return screenVisitsBeforeShow;
    }
}
