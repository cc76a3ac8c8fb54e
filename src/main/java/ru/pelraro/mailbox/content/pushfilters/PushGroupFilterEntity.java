/*
 * ORMLite-mapped row for a push filter group. Because the type column is unique, there is at most
 * one group per filter Type. A group carries a generated id, its type and an on/off state, has no
 * title, and parcels these three fields in a fixed order. PushFilterEditor.markGroup submits a
 * change for a group only when its id is zero or more.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.mailbox.content.RawId;

@DatabaseTable(tableName = PushGroupFilterEntity.TABLE_NAME)
public class PushGroupFilterEntity implements BaseColumns, Serializable, RawId<Long>, PushFilter {

    public static final String TABLE_NAME = "push_filter_group";

    public static final String COL_NAME_ITEM_TYPE = "item_type";

    public static final String COL_NAME_STATE = "state";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.aol.mail.login.app.content" + "." + TABLE_NAME;


    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.aol.mail.login.app.content" + "." + TABLE_NAME;


    /**
     * Same base URI as the item entity. PushFilterEditor appends this table's name and the group
     * id to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content");

    private static final long serialVersionUID = -7301280405338696448L;

    @DatabaseField(columnName = _ID, generatedId = true)
    private long mId;

    /**
     * Unique, so a second group row with the same Type is rejected by the database.
     */
    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, unique = true)
    private Type mItemType;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    /**
     * No-argument constructor used by ORMLite. It defaults to id -1, type FOLDER and state off.
     */
    public PushGroupFilterEntity() {
        this(-1, Type.FOLDER, false);
    }

    public PushGroupFilterEntity(long id, Type itemType, boolean state) {
        mId = id;
        mItemType = itemType;
        mState = state;
    }

    /**
     * The id stays -1 until the database assigns one through setGeneratedId.
     */
    public PushGroupFilterEntity(Type itemType, boolean state) {
        this(-1, itemType, state);
    }

    @Override
    public Long getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Long id) {
        mId = id;
    }

    @Override
    public Long getId() {
        return getGeneratedId();
    }

    @Override
    public void setId(Long id) {
        setGeneratedId(id);
    }

    @Override
    public Type getFilterType() {
        return mItemType;
    }


    @Override
    public boolean getState() {
        return mState;
    }

    /**
     * Groups have no title, so this always returns null.
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Equality and the hash code use only the type and state, so two groups that differ only in id
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushGroupFilterEntity filter = (PushGroupFilterEntity) o;

        if (mState != filter.mState) return false;
        return mItemType == filter.mItemType;

    }

    @Override
    public int hashCode() {
        int result = mItemType.hashCode();
        result = 31 * result + (mState ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "filterGroup [ id = " + mId
                + ", itemType = " + mItemType
                + ", state = " + mState + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        // The type is parcelled as its ordinal, or -1 when null, and is read back by index into
        // Type.values().
        dest.writeInt(this.mItemType == null ? -1 : this.mItemType.ordinal());
        dest.writeByte(mState ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in write order: id, type ordinal, state byte.
     */
    protected PushGroupFilterEntity(Parcel in) {
        this.mId = in.readLong();
        int tmpMItemType = in.readInt();
        this.mItemType = tmpMItemType == -1 ? null : Type.values()[tmpMItemType];
        this.mState = in.readByte() != 0;
    }

    public static final Creator<PushGroupFilterEntity> CREATOR = new Creator<PushGroupFilterEntity>() {
        @Override
        public PushGroupFilterEntity createFromParcel(Parcel source) {
            return new PushGroupFilterEntity(source);
        }

        @Override
        public PushGroupFilterEntity[] newArray(int size) {
            return new PushGroupFilterEntity[size];
        }
    };


}
