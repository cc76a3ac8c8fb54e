/*
 * Holds the app's single stored configuration row, which ORMLite maps to the configuration table.
 * The row carries feature flags, a fetch period in seconds, two JSON-encoded string arrays, and
 * three eagerly loaded child collections of plates, string resources and drawable resources. The
 * JSON columns are kept as raw text and parsed again on every call to getDomains or
 * getAccountManagerTypes, so setters take JSON text while getters return lists. The id is never
 * generated: callers set it through setId, and CONFIG_CONTENT_IMMUTABLE_ID is the constant offered
 * for it. Equality and hashing use the id plus a fixed subset of the fields, while ordering uses
 * the id alone.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.mailbox.content.impl.SortedList;

@DatabaseTable(tableName = ConfigurationContent.TABLE_NAME)
public class ConfigurationContent implements Comparable<ConfigurationContent>, LoginSuggestFragment.LoginSuggestSettings, Identifier<Long> {

    private static final long serialVersionUID = -5737010355001911770L;

    private static final Uri CONTENT_URI = Uri.parse("content://aol.mail.login.app.content");

    /**
     * Builds a new Uri on every call from the base URI and the table-name path.
     */
    public static Uri getContentUri() {
        return Uri.withAppendedPath(CONTENT_URI, CONTENT_URI_PATH);
    }

    public static final String TABLE_NAME = "configuration";

    public static final String CONTENT_URI_PATH = TABLE_NAME;
    /**
     * Follows the Android cursor MIME convention: the dir type describes a set of rows and the
     * item type describes a single row, and both end with the table name.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aol.mail.login.app.content." + TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aol.mail.login.app.content." + TABLE_NAME;
    /**
     * Column names are shared with the field annotations below. Renaming one changes the column
     * ORMLite expects, so data stored under the old name is no longer read into the field.
     */
    public static final String COL_NAME_ACCOUNT_MANAGER_DOMAINS = "am_domains";
    public static final String COL_NAME_ACCOUNT_MANAGER_TYPES = "am_types";
    public static final String COL_NAME_FETCH_PERIOD_SECONDS = "fetch_period_seconds";
    public static final String COL_NAME_STRING_RES = "string_res";
    public static final String COL_NAME_PLATE_TYPE = "plate_type";
    public static final String COL_NAME_DRAWABLES_RES = "drawables_res";
    public static final String COL_NAME_UNSUBSCRIBE_ENABLED = "unsubscribe_enabled";
    public static final String COL_NAME_COUNTER_BADGE_ENABLED = "counter_badge_enabled";
    public static final String COL_NAME_ALLOW_DISABLE_AD = "allow_disable_ad";
    public static final String COL_NAME_CHECK_FACEBOOK_INSTALLED = "check_facebook_installed";
    public static final String COL_NAME_ADD_CONTACT_FOOTER_ENABLED = "add_contact_footer_enabled";
    public static final String COL_NAME_USE_NEW_SEND_API = "use_new_send_api";
    public static final String COL_NAME_LIGHT_MODE_ENABLED = "light_mode_enabled";
    public static final String COL_NAME_BEHAVIOR_NAME = "behavior_name";
    public static final String COL_NAME_SMART_LOCK_ENABLED = "smart_lock_enabled";
    public static final String COL_NAME_SUGGESTS_FROM_ACCOUNT_MANAGER_ENABLED = "suggests_from_am";
    public static final String COL_NAME_LIBVERIFY_ENABLED = "libverify_enabled";

    /**
     * Объект конфигурации всегда один, поэтому внутренний id сделаем константой
     */
    public static final long CONFIG_CONTENT_IMMUTABLE_ID = 1;

    /**
     * Primary key declared with id = true rather than generatedId, so ORMLite finds and updates
     * the row by the value the caller sets instead of assigning one.
     */
    @DatabaseField(columnName = "id", id = true)
    private long _id;

    @DatabaseField(columnName = COL_NAME_BEHAVIOR_NAME)
    private String mBehaviorName;

    @DatabaseField(columnName = COL_NAME_SMART_LOCK_ENABLED)
    private boolean mSmartLockEnabled;

    @DatabaseField(columnName = COL_NAME_SUGGESTS_FROM_ACCOUNT_MANAGER_ENABLED)
    private boolean mAccountManagerEnabled;

    @DatabaseField(columnName = COL_NAME_LIGHT_MODE_ENABLED)
    private boolean mLightModeEnabled;

    /**
     * Defaults to true for an object built in code; a row loaded by ORMLite overwrites it with the
     * stored column value.
     */
    @DatabaseField(columnName = COL_NAME_COUNTER_BADGE_ENABLED)
    private boolean mCounterBadgeEnabled = true;

    /**
     * Also true by default, with the same overwrite on load.
     */
    @DatabaseField(columnName = COL_NAME_CHECK_FACEBOOK_INSTALLED)
    private boolean mCheckFacebookInstalled = true;

    @DatabaseField(columnName = COL_NAME_LIBVERIFY_ENABLED)
    private boolean mLibverifyEnabled;

    /**
     * Raw JSON array text such as ["a.example","b.example"]. It is not validated when set and is
     * only parsed when getDomains is called.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT_MANAGER_DOMAINS)
    private String mDomainsJSON;

    @DatabaseField(columnName = COL_NAME_ACCOUNT_MANAGER_TYPES)
    private String mAccountManagerTypesJSON;

    /**
     * Seconds, read and written through getFetchPeriod and setFetchPeriod. It is 0 until set and
     * is left out of equals, hashCode and toString.
     */
    @DatabaseField(columnName = COL_NAME_FETCH_PERIOD_SECONDS)
    private int mFetchPeriodSeconds;

    /**
     * Loaded eagerly with the parent row and ordered ascending by the child table's index column.
     * getPlates hands it out wrapped in a SortedList.
     */
    @ForeignCollectionField(columnName = COL_NAME_PLATE_TYPE, eager = true, orderAscending = true, orderColumnName = "index")
    private Collection<Plate> mPlates = new ArrayList<Plate>();

    /**
     * Eager foreign collections are filled when the configuration row is queried. The initial
     * ArrayList only backs objects built in code before they are stored.
     */
    @ForeignCollectionField(columnName = COL_NAME_STRING_RES, eager = true)
    private Collection<StringResEntry> mStrings = new ArrayList<StringResEntry>();

    /**
     * Left out of equals and hashCode, though toString prints it.
     */
    @ForeignCollectionField(columnName = COL_NAME_DRAWABLES_RES, eager = true)
    private Collection<DrawableResEntry> mDrawables = new ArrayList<DrawableResEntry>();

    @DatabaseField(columnName = COL_NAME_UNSUBSCRIBE_ENABLED)
    private boolean mUnsubscribeEnabled;

    /**
     * Defaults to true like the other opt-out flags above.
     */
    @DatabaseField(columnName = COL_NAME_ALLOW_DISABLE_AD)
    private boolean mIsAllowedDisableAd = true;

    @DatabaseField(columnName = COL_NAME_ADD_CONTACT_FOOTER_ENABLED)
    private boolean mAddContactFooterEnabled;

    @DatabaseField(columnName = COL_NAME_USE_NEW_SEND_API)
    private boolean mUseNewSendApi;

    /**
     * Boxes the primitive id, so the result is never null.
     */
    @Override
    public Long getId() {
        return _id;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the primitive field.
     */
    @Override
    public void setId(Long id) {
        _id = id;
    }

    public String getBehaviorName() {
        return mBehaviorName;
    }

    public void setBehaviorName(String behaviorName) {
        mBehaviorName = behaviorName;
    }

    public boolean isLibverifyEnabled() {
        return mLibverifyEnabled;
    }

    public void setLibverifyEnabled(boolean libverifyEnabled) {
        mLibverifyEnabled = libverifyEnabled;
    }

    /**
     * Returns the stored collection itself rather than a copy, so changes made by the caller act
     * on this object.
     */
    public Collection<DrawableResEntry> getDrawables() {
        return mDrawables;
    }

    /**
     * Orders by id alone. For example, ids 1 and 2 give a negative result, and two objects with
     * the same id compare as 0 even when equals returns false because their flags differ.
     */
    @Override
    public int compareTo(@NonNull ConfigurationContent another) {
        return Long.valueOf(_id).compareTo(another.getId());
    }

    /**
     * Compares the id, nine boolean flags, both JSON strings, and the string and plate
     * collections. The behavior name, libverify flag, fetch period and drawables are not compared,
     * so objects differing only in those count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigurationContent that = (ConfigurationContent) o;

        return _id == that._id
                && mSmartLockEnabled == that.mSmartLockEnabled
                && mAccountManagerEnabled == that.mAccountManagerEnabled
                && mLightModeEnabled == that.mLightModeEnabled
                && mCounterBadgeEnabled == that.mCounterBadgeEnabled
                && mCheckFacebookInstalled == that.mCheckFacebookInstalled
                && mIsAllowedDisableAd == that.mIsAllowedDisableAd
                && mAddContactFooterEnabled == that.mAddContactFooterEnabled
                && mUseNewSendApi == that.mUseNewSendApi
                && !(mDomainsJSON != null ? !mDomainsJSON.equals(that.mDomainsJSON) : that.mDomainsJSON != null)
                && !(mStrings != null ? !mStrings.equals(that.mStrings) : that.mStrings != null)
                && !(mPlates != null ? !mPlates.equals(that.mPlates) : that.mPlates != null)
                && !(mAccountManagerTypesJSON != null ? !mAccountManagerTypesJSON.equals(that.mAccountManagerTypesJSON) : that.mAccountManagerTypesJSON != null)
                && that.mUnsubscribeEnabled == mUnsubscribeEnabled;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its high and low halves, so id 1 gives 1.
        // Every step after it multiplies by 31 and adds one field, using exactly the fields equals
        // compares, so equal objects hash alike.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (mSmartLockEnabled ? 1 : 0);
        result = 31 * result + (mAccountManagerEnabled ? 1 : 0);
        result = 31 * result + (mLightModeEnabled ? 1 : 0);
        result = 31 * result + (mDomainsJSON != null ? mDomainsJSON.hashCode() : 0);
        result = 31 * result + (mAccountManagerTypesJSON != null ? mAccountManagerTypesJSON.hashCode() : 0);
        result = 31 * result + (mStrings != null ? mStrings.hashCode() : 0);
        result = 31 * result + (mPlates != null ? mPlates.hashCode() : 0);
        result = 31 * result + (mUnsubscribeEnabled ? 1 : 0);
        result = 31 * result + (mCounterBadgeEnabled ? 1 : 0);
        result = 31 * result + (mIsAllowedDisableAd ? 1 : 0);
        result = 31 * result + (mCheckFacebookInstalled ? 1 : 0);
        result = 31 * result + (mAddContactFooterEnabled ? 1 : 0);
        result = 31 * result + (mUseNewSendApi ? 1 : 0);

        return result;
    }

    @Override
    public String toString() {
        // Prints the three child collections through toArray. The behavior name, libverify flag
        // and fetch period are not included.
        return "ConfigurationContent{" +
                "_id=" + _id +
                ", mSmartLockEnabled=" + mSmartLockEnabled +
                ", mAccountManagerEnabled=" + mAccountManagerEnabled +
                ", mLightModeEnabled=" + mLightModeEnabled +
                ", mDomainsJSON='" + mDomainsJSON + '\'' +
                ", mAccountManagerTypesJSON='" + mAccountManagerTypesJSON + '\'' +
                ", mPlates=" + Arrays.toString(mPlates.toArray()) +
                ", mStrings=" + Arrays.toString(mStrings.toArray()) +
                ", mDrawables=" + Arrays.toString(mDrawables.toArray()) +
                ", mUnsubscribeEnabled=" + mUnsubscribeEnabled +
                ", mIsAllowedDisableAd=" + mIsAllowedDisableAd +
                ", mCheckFacebookInstalled=" + mCheckFacebookInstalled +
                ", mAddContactFooterEnabled=" + mAddContactFooterEnabled +
                ", mUseNewSendApi=" + mUseNewSendApi +
                '}';
    }

    @Override
    public boolean isSmartLockEnabled() {
        return mSmartLockEnabled;
    }

    public boolean isUnsubscribeEnabled() {
        return mUnsubscribeEnabled;
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return mAccountManagerEnabled;
    }

    /**
     * Parses mDomainsJSON again on each call into a fresh list, so editing the returned list does
     * not change the stored JSON.
     */
    @Override
    public List<String> getDomains() {
        return getStringsFromJsonArray(mDomainsJSON);
    }

    @Override
    public List<String> getAccountManagerTypes() {
        // Same parsing as getDomains, applied to the account manager types column.
        return getStringsFromJsonArray(mAccountManagerTypesJSON);
    }

    @NonNull
    private List<String> getStringsFromJsonArray(String domainsJSON) {
        List<String> result = new ArrayList<String>();
        try {
            JSONArray domains = new JSONArray(domainsJSON);
            for (int i = 0; i < domains.length(); i++) {
                result.add(domains.getString(i));
            }
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and whatever was added so far is
            // returned, so malformed text yields an empty or partial list instead of an exception.
            e.printStackTrace();
        }
        return result;
    }

    public void setSmartLockEnabled(boolean smartLockEnabled) {
        mSmartLockEnabled = smartLockEnabled;
    }

    public void setAccountManagerEnabled(boolean accountManagerEnabled) {
        mAccountManagerEnabled = accountManagerEnabled;
    }

    /**
     * Stores the text as given. Bad JSON only surfaces later, as an empty or partial list from
     * getDomains.
     */
    public void setDomainsJSON(String domainsJSON) {
        mDomainsJSON = domainsJSON;
    }

    /**
     * Stored unparsed, just like the domains column.
     */
    public void setAccountManagerTypesJSON(String accountManagerTypesJSON) {
        mAccountManagerTypesJSON = accountManagerTypesJSON;
    }

    public void setCheckFacebookInstalled(boolean checkFacebookInstalled) {
        mCheckFacebookInstalled = checkFacebookInstalled;
    }

    public boolean isCheckFacebookInstalled() {
        return mCheckFacebookInstalled;
    }

    /**
     * Returns a new SortedList built from the stored plates on each call, unlike getStrings and
     * getDrawables, which return the field itself.
     */
    public Collection<Plate> getPlates() {
        return new SortedList<Plate>(mPlates);
    }

    public void setPlates(Collection<Plate> plates) {
        // Replaces the collection reference. The ascending index order declared on the field
        // applies to rows ORMLite loads, not to a collection passed here.
        mPlates = plates;
    }

    public Collection<StringResEntry> getStrings() {
        // Live collection rather than a copy, so callers can change what this object holds.
        return mStrings;
    }

    public void setStrings(Collection<StringResEntry> strings) {
        mStrings = strings;
    }

    public void setDrawables(Collection<DrawableResEntry> drawablesResRoot) {
        this.mDrawables = drawablesResRoot;
    }

    public boolean isLightModeEnabled() {
        return mLightModeEnabled;
    }

    public void setUnsubscribeEnabled(boolean unsubscribeEnabled) {
        mUnsubscribeEnabled = unsubscribeEnabled;
    }

    public void setLightModeEnabled(boolean lightModeEnabled) {
        this.mLightModeEnabled = lightModeEnabled;
    }

    /**
     * Takes seconds with no range check, so zero or negative values are stored as given.
     */
    public void setFetchPeriod(int seconds) {
        mFetchPeriodSeconds = seconds;
    }

    public int getFetchPeriod() {
        return mFetchPeriodSeconds;
    }

    public void setCounterBadgeEnabled(boolean counterBadgeEnabled) {
        mCounterBadgeEnabled = counterBadgeEnabled;
    }

    public boolean isCounterBadgeEnabled() {
        return mCounterBadgeEnabled;
    }

    public boolean isAllowedDisableAd() {
        return mIsAllowedDisableAd;
    }

    public void setIsAllowedDisableAd(boolean isAllowedDisableAd) {
        mIsAllowedDisableAd = isAllowedDisableAd;
    }

    public void setAddContactFooterEnabled(boolean addContactFooterEnabled) {
        mAddContactFooterEnabled = addContactFooterEnabled;
    }

    public boolean isAddContactFooterEnabled() {
        return mAddContactFooterEnabled;
    }

    public boolean isUseNewSendApi() {
        return mUseNewSendApi;
    }

    public void setUseNewSendApi(boolean useNewSendApi) {
        mUseNewSendApi = useNewSendApi;
    }
}
