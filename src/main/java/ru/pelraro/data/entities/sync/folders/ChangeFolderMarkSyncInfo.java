/*
 * Holds the data of a pending folder mark in its own table row, which a PendingSyncAction names by
 * this row's id. The folder ids stay one comma-joined string that the reader must split, and the
 * mark is stored by enum constant name.
 */
package ru.pelraro.data.entities.sync.folders;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.cmd.MarkOperation;

/**
 * The data of a pending folder mark: which folders (ids joined by commas) get which mark.
 */
@DatabaseTable(tableName = "change_folder_mark_sync_info")
public class ChangeFolderMarkSyncInfo {

    /**
     * Generated on insert; 0 before the row is created.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "folder_ids")
    private String folderIds;
    @DatabaseField(columnName = "mark_operation")
    private MarkOperation markOperation;

    public ChangeFolderMarkSyncInfo() {
    }

    public ChangeFolderMarkSyncInfo(String folderIds, MarkOperation markOperation) {
        this.folderIds = folderIds;
        this.markOperation = markOperation;
    }

    public int getId() {
        return id;
    }

    public String getFolderIds() {
        return folderIds;
    }

    public MarkOperation getMarkOperation() {
        return markOperation;
    }
}
