package ru.pelraro.data.entities.sync;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * A local change of an account that waits to be sent to the server: its kind and the row of the
 * kind's sync-info table that holds its data. An undone change keeps its row with status UNDO.
 */
@DatabaseTable(tableName = PendingSyncAction.TABLE_NAME)
public class PendingSyncAction {

    public static final String TABLE_NAME = "pending_sync_action";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_TYPE = "type";

    public enum Status {
        NEW, UNDO
    }

    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, index = true)
    private String account;
    @DatabaseField(columnName = COL_NAME_TYPE)
    private SyncActionType type;
    @DatabaseField(columnName = "sync_info_id")
    private int syncInfoId;
    @DatabaseField(columnName = "status")
    private Status status;

    public PendingSyncAction() {
    }

    public PendingSyncAction(String account, SyncActionType type, int syncInfoId, Status status) {
        this.account = account;
        this.type = type;
        this.syncInfoId = syncInfoId;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public SyncActionType getType() {
        return type;
    }

    public int getSyncInfoId() {
        return syncInfoId;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isStatusUndo() {
        return status == Status.UNDO;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PendingSyncAction && ((PendingSyncAction) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
