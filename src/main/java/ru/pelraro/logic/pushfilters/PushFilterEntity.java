/*
 * ORMLite-mapped row for one push filter item, keyed by item id, type and account, with an on/off
 * state and a title. Through PushFilter it is also Parcelable and Serializable, so the same object
 * can be stored, passed between Android components and compared by content. The row id comes from
 * the database, but equality and hashing use only the content fields.
 */
package ru.pelraro.logic.pushfilters;

import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.data.entities.RawId;

@DatabaseTable(tableName = PushFilterEntity.TABLE_NAME)
public class PushFilterEntity implements BaseColumns, RawId<Long>, PushFilterItem {
    public static final String ACCOUNT_INDEX = "push_filter_index";
    public static final String TABLE_NAME = "push_filter_item";
    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_STATE = "state";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.push_filter_item";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aol.mail.login.app.content.push_filter_item";
    public static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content");
    private static final long serialVersionUID = 1555694650847932266L;

    @DatabaseField(columnName = _ID, generatedId = true)
    private long _id;

    /**
     * Together, the three uniqueCombo columns allow at most one row per item id, type and account.
     * State and title may differ freely between rows.
     */
    @DatabaseField(columnName = "id", uniqueCombo = true)
    private long mItemId;

    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, uniqueCombo = true)
    private PushFilter.Type mType;

    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccountName;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    @DatabaseField(columnName = COL_NAME_TITLE)
    private String mFilterTitle;

    /**
     * No-arg constructor that ORMLite needs to build rows. It sets item id -1 and type SERVICE,
     * which the loaded columns then overwrite.
     */
    public PushFilterEntity() {
        this(-1, PushFilter.Type.SERVICE);
    }

    public PushFilterEntity(long itemId, PushFilter.Type type) {
        // Account and title stay null, and state defaults to true, so a new filter starts enabled.
        this(itemId, type, null, true, null);
    }

    public PushFilterEntity(long itemId, PushFilter.Type type, String account, String filterTitle) {
        this(itemId, type, account, true, filterTitle);
    }

    public PushFilterEntity(long itemId, PushFilter.Type type, String account, boolean state) {
        this(itemId, type, account, state, null);
    }

    public PushFilterEntity(long itemId, PushFilter.Type type, String account, boolean state, String filterTitle) {
        mItemId = itemId;
        mType = type;
        mAccountName = account;
        mState = state;
        mFilterTitle = filterTitle;
    }

    /**
     * Copies every content field except the row id, so the copy is unsaved yet still equals its
     * source.
     */
    public PushFilterEntity(PushFilterEntity item) {
        this(item.mItemId, item.mType, item.mAccountName, item.mState, item.mFilterTitle);
    }

    @Override
    public Long getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Long id) {
        _id = id;
    }

    /**
     * The Identifier id is the database row id, not the item id, which comes from getItemId.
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
    public PushFilter.Type getFilterType() {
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
        return "filter" +
                " [ id = " + _id + "," +
                " itemId = " + mItemId + "," +
                " account = " + mAccountName + "," +
                " filterType = " + mType + "," +
                " state = " + mState + "," +
                " title = " + mFilterTitle +
                "]";
    }

    /**
     * Compares item id, state, account, type and title. The row id is ignored, so a stored row
     * equals its unsaved copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushFilterEntity that = (PushFilterEntity) o;

        if (mItemId != that.mItemId) return false;
        if (mState != that.mState) return false;
        if (mAccountName != null ? !mAccountName.equals(that.mAccountName) : that.mAccountName != null)
            return false;
        if (mType != that.mType) return false;
        return mFilterTitle != null ? mFilterTitle.equals(that.mFilterTitle) : that.mFilterTitle == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit item id into an int as Long.hashCode does. For itemId -1 both halves
        // are all ones, so the XOR leaves only the high half set, and the int cast keeps the low
        // half, giving 0.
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
        // The field order here must match the Parcel constructor exactly, because Parcel values
        // are read back by position.
        dest.writeLong(this._id);
        dest.writeLong(this.mItemId);
        dest.writeString(this.mAccountName);
        // The type is written as its ordinal, with -1 standing for null. FOLDER, for example, is
        // written as 2.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        dest.writeByte(mState ? (byte) 1 : (byte) 0);
        dest.writeString(this.mFilterTitle);
    }

    protected PushFilterEntity(Parcel in) {
        this._id = in.readLong();
        this.mItemId = in.readLong();
        this.mAccountName = in.readString();
        int tmpMType = in.readInt();
        // Maps the ordinal back by indexing into values(), so the writer and the reader both
        // depend on the same constant order.
        this.mType = tmpMType == -1 ? null : PushFilter.Type.values()[tmpMType];
        this.mState = in.readByte() != 0;
        this.mFilterTitle = in.readString();
    }

    public static final Creator<PushFilterEntity> CREATOR = new Creator<PushFilterEntity>() {
        public PushFilterEntity createFromParcel(Parcel source) {
            return new PushFilterEntity(source);
        }

        public PushFilterEntity[] newArray(int size) {
            return new PushFilterEntity[size];
        }
    };
}
