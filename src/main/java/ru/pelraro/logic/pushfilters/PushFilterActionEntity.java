/*
 * Maps a push-filter action to a row of the push_filter_action table through OrmLite. The database
 * assigns the row id, and the item id, the action type and the state before the change are stored
 * with it.
 */
package ru.pelraro.logic.pushfilters;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored push-filter action. item_id is the row id of the item (or group) filter it changed.
 */
@DatabaseTable(tableName = PushFilterActionEntity.TABLE_NAME)
public class PushFilterActionEntity implements BaseColumns, PushFilterAction {

    public static final String TABLE_NAME = "push_filter_action";

    @DatabaseField(columnName = _ID, generatedId = true)
    private long _id;
    @DatabaseField(columnName = "item_id", index = true)
    private long itemId;
    /**
     * Stored as the constant's name, so renaming a Type constant leaves older rows no longer
     * matching it.
     */
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    private Type type;
    @DatabaseField(columnName = "previous_state")
    private boolean previousState;

    /**
     * OrmLite builds the rows it reads from the table through this no-argument constructor.
     */
    public PushFilterActionEntity() {
    }

    /**
     * itemId is unboxed into a primitive field, so a null id throws NullPointerException.
     */
    public PushFilterActionEntity(Long itemId, Type type, boolean previousState) {
        this.itemId = itemId;
        this.type = type;
        this.previousState = previousState;
    }

    /**
     * Gives 0 until the entity has been inserted, because the primitive field starts at 0.
     */
    public Long getGeneratedId() {
        return _id;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Long getItemId() {
        return itemId;
    }

    @Override
    public boolean getPreviousState() {
        return previousState;
    }
}
