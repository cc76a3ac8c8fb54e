/*
 * Stores contacts and their phones in two SQLite tables and maps each content URI to a table plus
 * extra WHERE conditions through the where helper, which query, update and delete all share.
 * Phones are tied to a contact by its account and email, not by the contact's row id, so deleting
 * contacts first looks up their account and email pairs to remove the matching phones. Insert
 * chooses the table from the URI alone and, for phones, copies the account and email from the path
 * into the row.
 */
package ru.pelraro.data.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The app's contacts (authority aol.mail.login.app.contacts): the address books of the accounts,
 * as their sync merges them in ({@link ru.pelraro.sync.MergeContacsLocal}), one row an address,
 * with the phones of each. The URIs: the root, all contacts; {@code /<id>}, one contact;
 * {@code /account/<account>}, an account's contacts; {@code /contact_phones/<account>/<email>}, the
 * phones of a contact.
 */
@LogConfig(logLevel = Level.D, logTag = "ContactsProvider")
public class ContactsProvider extends ContentProvider {

    private static final Log log = Log.getLog(ContactsProvider.class);

    private static final String AUTHORITY = "aol.mail.login.app.contacts";
    private static final String CONTACTS = "contacts";
    private static final String PHONES = "contact_phones";
    private static final int ALL = 1;
    private static final int ID = 2;
    private static final int ACCOUNT = 3;
    private static final int CONTACT_PHONES = 4;
    /**
     * NO_MATCH makes match return -1 for any unregistered URI, which where rejects; getType still
     * answers the dir type for such a URI, and insert writes it to contacts.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, null, ALL);
        MATCHER.addURI(AUTHORITY, "#", ID);
        MATCHER.addURI(AUTHORITY, "account/*", ACCOUNT);
        MATCHER.addURI(AUTHORITY, "contact_phones/*/*", CONTACT_PHONES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database is opened lazily by the first getReadableDatabase or getWritableDatabase
        // call, so onCreate here only builds the helper and does not touch the disk.
        helper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, email TEXT,"
                        + " display_name TEXT, name TEXT, lastname TEXT, priority INTEGER DEFAULT 0, email_words TEXT,"
                        + " name_words TEXT)");
                db.execSQL("CREATE TABLE contact_phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, email TEXT,"
                        + " type INTEGER, phone_number TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == ID ? "vnd.android.cursor.item/vnd.aol.mail.login.app.contacts.contact"
                : "vnd.android.cursor.dir/vnd.aol.mail.login.app.contacts.contact";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = where(uri, selection, selectionArgs);
        return helper.getReadableDatabase().query(where.table, projection, where.selection, where.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String table = CONTACTS;
        if (MATCHER.match(uri) == CONTACT_PHONES) {
            table = PHONES;
            // The phone's account and email come from the URI and overwrite any in the values; the
            // values are copied first so the caller's object is not changed.
            row.put("account", uri.getPathSegments().get(1));
            row.put("email", uri.getPathSegments().get(2));
        }
        long id = helper.getWritableDatabase().insert(table, null, row);
        // The row id is appended to the URI as given, e.g. .../contact_phones/a/b/7;
        // SQLiteDatabase.insert returns -1 on failure, which is appended the same way.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        return helper.getWritableDatabase().update(where.table, values, where.selection, where.args);
    }

    /**
     * A contact goes with its phones.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (CONTACTS.equals(where.table)) {
            // The matching contacts must be read before they are deleted, since afterwards their
            // account and email pairs are gone and their phones could not be found.
            try (Cursor contacts = db.query(CONTACTS, new String[]{"account", "email"}, where.selection, where.args,
                    null, null, null)) {
                while (contacts.moveToNext()) {
                    db.delete(PHONES, "account = ? AND email = ?", new String[]{contacts.getString(0), contacts.getString(1)});
                }
            }
        }
        int count = db.delete(where.table, where.selection, where.args);
        log.d("deleted " + count + " from " + uri);
        return count;
    }

    /**
     * The table and the rows of a URI, within the selection given.
     */
    private static Where where(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case ALL:
                return new Where(CONTACTS, selection, selectionArgs);
            case ID:
                // For /12 and a caller selection name = ?, the rows become (name = ?) AND _id = ?
                // with args [caller args..., 12].
                return new Where(CONTACTS, selection, selectionArgs).and("_id = ?", uri.getLastPathSegment());
            case ACCOUNT:
                return new Where(CONTACTS, selection, selectionArgs).and("account = ?", uri.getPathSegments().get(1));
            case CONTACT_PHONES:
                return new Where(PHONES, selection, selectionArgs).and("account = ? AND email = ?",
                        uri.getPathSegments().get(1), uri.getPathSegments().get(2));
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    private static class Where {
        private final String table;
        private String selection;
        private String[] args;

        Where(String table, String selection, String[] args) {
            this.table = table;
            this.selection = selection;
            this.args = args != null ? args : new String[0];
        }

        Where and(String condition, String... values) {
            // Parentheses keep an OR in the caller's selection from binding across the added
            // condition, and an empty or null selection is replaced by the condition alone. The
            // values are appended after the caller's args because the added placeholders come
            // last.
            selection = TextUtils.isEmpty(selection) ? condition : "(" + selection + ") AND " + condition;
            String[] all = new String[args.length + values.length];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(values, 0, all, args.length, values.length);
            args = all;
            return this;
        }
    }
}
