/*
 * ORMLite-mapped switch for a whole push filter category, with a single on/off state. The unique
 * item_type column allows one row per Type. It implements PushFilter, so it can be listed and
 * parcelled like an item filter, but it has no title. Equality and hashing use only type and
 * state, never the row id.
 */
package ru.pelraro.logic.pushfilters;

import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.data.entities.RawId;

@DatabaseTable(tableName = PushGroupFilterEntity.TABLE_NAME)
public class PushGroupFilterEntity implements BaseColumns, Serializable, RawId<Long>, PushFilter {
    public static final String TABLE_NAME = "push_filter_group";

    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String COL_NAME_STATE = "state";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.push_filter_group";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aol.mail.login.app.content.push_filter_group";
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content");
    private static final long serialVersionUID = -7301280405338696448L;

    public static final Creator<PushGroupFilterEntity> CREATOR = new Creator<PushGroupFilterEntity>() {
        public PushGroupFilterEntity createFromParcel(Parcel source) {
            return new PushGroupFilterEntity(source);
        }

        public PushGroupFilterEntity[] newArray(int size) {
            return new PushGroupFilterEntity[size];
        }
    };

    /**
     * The constructors set this to -1 until the database assigns an id. PushFilterEditor.markGroup
     * treats a negative id as not stored.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private long mId;

    /**
     * Unique, so inserting a second group with the same type breaks the constraint.
     */
    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, unique = true)
    private PushFilter.Type mItemType;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    /**
     * No-arg constructor that ORMLite needs. Its FOLDER type and false state are overwritten when
     * a row is loaded.
     */
    public PushGroupFilterEntity() {
        this(-1, PushFilter.Type.FOLDER, false);
    }

    public PushGroupFilterEntity(long id, PushFilter.Type type, boolean state) {
        mId = id;
        mItemType = type;
        mState = state;
    }

    public PushGroupFilterEntity(PushFilter.Type type, boolean state) {
        this(-1, type, state);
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

    @Override
    public String getTitle() {
        // Groups carry no title, so this always returns null.
        return null;
    }

    /**
     * Two groups with the same type and state are equal even when one is stored and the other
     * still has id -1.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushGroupFilterEntity that = (PushGroupFilterEntity) o;

        if (mState != that.mState) return false;
        if (mItemType != that.mItemType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mItemType.hashCode();
        result = 31 * result + (mState ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "filterGroup" +
                " [ id = " + mId + "," +
                " itemType = " + mItemType + "," +
                " state = " + mState +
                "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads: row id, then type ordinal (-1 for
        // null), then state as one byte.
        dest.writeLong(this.mId);
        dest.writeInt(this.mItemType == null ? -1 : this.mItemType.ordinal());
        dest.writeByte(mState ? (byte) 1 : (byte) 0);
    }

    protected PushGroupFilterEntity(Parcel in) {
        this.mId = in.readLong();
        int tmpMItemType = in.readInt();
        // For example, ordinal 0 maps back to SOCIAL. This mapping holds only while both sides
        // share the same constant order.
        this.mItemType = tmpMItemType == -1 ? null : PushFilter.Type.values()[tmpMItemType];
        this.mState = in.readByte() != 0;
    }
}
