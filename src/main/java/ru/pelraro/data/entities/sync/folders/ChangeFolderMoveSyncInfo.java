/*
 * Holds the data of a pending folder move in its own table row, which a PendingSyncAction names by
 * this row's id. The folder ids stay one comma-joined string, and every one of them gets the
 * single parentId.
 */
package ru.pelraro.data.entities.sync.folders;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The data of a pending folder move: which folders (ids joined by commas) go under which parent.
 */
@DatabaseTable(tableName = "change_folder_move_sync_info")
public class ChangeFolderMoveSyncInfo {

    /**
     * Generated on insert; 0 before the row is created.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "folder_ids")
    private String folderIds;
    @DatabaseField(columnName = "parent_id")
    private long parentId;

    public ChangeFolderMoveSyncInfo() {
    }

    public ChangeFolderMoveSyncInfo(String folderIds, long parentId) {
        this.folderIds = folderIds;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public String getFolderIds() {
        return folderIds;
    }

    public long getParentId() {
        return parentId;
    }
}
