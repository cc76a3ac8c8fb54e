/*
 * ORMLite-mapped row for one push filter item, which can also be parcelled. The combination of
 * item id, type and account name is unique per row. The database-generated _id is what getId
 * returns. The constructors all chain into the five-argument one; when state is not given it
 * defaults to true, and account and title default to null. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.mailbox.content.RawId;

@DatabaseTable(tableName = PushFilterEntity.TABLE_NAME)
public class PushFilterEntity implements BaseColumns, RawId<Long>, PushFilterItem {

    public static final String TABLE_NAME = "push_filter_item";

    public static final String COL_NAME_ITEM_TYPE = "item_type";

    public static final String COL_NAME_ACCOUNT = "account";

    public static final String COL_NAME_STATE = "state";

    public static final String COL_NAME_TITLE = "title";

    /**
     * These MIME types are passed by PushFilterEditor.createFiltersChangeObserver to the observer,
     * which reloads filters when a matching change is posted.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.aol.mail.login.app.content" + "." + TABLE_NAME;


    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.aol.mail.login.app.content" + "." + TABLE_NAME;


    /**
     * Base URI. PushFilterEditor appends the table name and the generated id to it when posting a
     * change.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content");

    private static final long serialVersionUID = 1555694650847932266L;

    /**
     * Database-generated key. It stays 0 on objects created in code until the row is stored or
     * setGeneratedId is called.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private long _id;

    /**
     * The column named "id" holds the item id, not the generated key.
     */
    @DatabaseField(columnName = "id", uniqueCombo = true)
    private long mItemId;

    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, uniqueCombo = true)
    private Type mType;

    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccountName;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    @DatabaseField(columnName = COL_NAME_TITLE)
    private String mFilterTitle;

    /**
     * No-argument constructor used by ORMLite to build rows. It defaults to item id -1, type
     * SERVICE and state true.
     */
    public PushFilterEntity() {
        this(-1, Type.SERVICE);
    }

    public PushFilterEntity(long itemId, Type type) {
        this(itemId, type, null, true, null);
    }

    public PushFilterEntity(long itemId, Type type, String accountName, String title) {
        this(itemId, type, accountName, true, title);
    }

    public PushFilterEntity(long itemId, Type type, String accountName, boolean state) {
        this(itemId, type, accountName, state, null);
    }

    public PushFilterEntity(long itemId, Type type, String accountName, boolean state, String title) {
        mItemId = itemId;
        mType = type;
        mAccountName = accountName;
        mState = state;
        mFilterTitle = title;
    }

    /**
     * Copies every mapped field except _id, so the copy starts with _id 0 and is not tied to the
     * source row.
     */
    public PushFilterEntity(PushFilterEntity pushFilterEntity) {
        this(pushFilterEntity.mItemId, pushFilterEntity.mType, pushFilterEntity.mAccountName, pushFilterEntity.mState, pushFilterEntity.mFilterTitle);
    }

    @Override
    public Long getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Long id) {
        this._id = id;
    }

    /**
     * Returns the generated row key, not mItemId. Use getItemId for the item id.
     */
    @Override
    public Long getId() {
        return getGeneratedId();
    }

    @Override
    public void setId(Long id) {
        setGeneratedId(id);
    }

    @Override
    public String getAccount() {
        return mAccountName;
    }

    @Override
    public Type getFilterType() {
        return mType;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
    }

    @Override
    public String getTitle() {
        return mFilterTitle;
    }

    @Override
    public Long getItemId() {
        return mItemId;
    }

    @Override
    public String toString() {
        return "filter [ id = " + _id
                + ", itemId = " + mItemId
                + ", account = " + mAccountName
                + ", filterType = " + mType
                + ", state = " + mState
                + ", title = " + mFilterTitle + "]";
    }

    /**
     * Compares item id, state, account, type and title, and ignores _id. A stored row and an
     * unsaved copy with the same values are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushFilterEntity that = (PushFilterEntity) o;

        if (mItemId != that.mItemId) return false;
        if (mState != that.mState) return false;
        if (mAccountName != null ? !mAccountName.equals(that.mAccountName) : that.mAccountName != null) return false;
        if (mType != that.mType) return false;
        return mFilterTitle != null ? mFilterTitle.equals(that.mFilterTitle) : that.mFilterTitle == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit item id into an int. For example, an item id of 5 gives 5 ^ 0 = 5.
        // State is part of the hash, so calling setState changes the hash code of an instance held
        // in a hash-based collection.
        int result = (int) (mItemId ^ (mItemId >>> 32));
        result = 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
        result = 31 * result + mType.hashCode();
        result = 31 * result + (mState ? 1 : 0);
        result = 31 * result + (mFilterTitle != null ? mFilterTitle.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeLong(this.mItemId);
        dest.writeString(this.mAccountName);
        // The type is written as its ordinal, or -1 when null. Reordering the Type constants
        // changes which type an ordinal maps back to.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        dest.writeByte(mState ? (byte) 1 : (byte) 0);
        dest.writeString(this.mFilterTitle);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: _id, item id, account, type
     * ordinal, state byte, title.
     */
    protected PushFilterEntity(Parcel in) {
        this._id = in.readLong();
        this.mItemId = in.readLong();
        this.mAccountName = in.readString();
        int tmpMType = in.readInt();
        this.mType = tmpMType == -1 ? null : Type.values()[tmpMType];
        this.mState = in.readByte() != 0;
        this.mFilterTitle = in.readString();
    }

    public static final Creator<PushFilterEntity> CREATOR = new Creator<PushFilterEntity>() {
        @Override
        public PushFilterEntity createFromParcel(Parcel source) {
            return new PushFilterEntity(source);
        }

        @Override
        public PushFilterEntity[] newArray(int size) {
            return new PushFilterEntity[size];
        }
    };
}
