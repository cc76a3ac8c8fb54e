/*
 * Maps content URIs under one fixed authority to MIME type strings, and builds folder and filter
 * URIs for callers. A static UriMatcher is filled once, when the class loads, with path patterns
 * that are each tied to an int code. getContentType matches a URI to one of those codes, and a
 * switch turns the code into a directory or single-item type. The builder methods take the base
 * URIs from MailBoxFolder.CONTENT_URI and Filter.CONTENT_URI and append account and folder
 * segments. After the static block the matcher is only read, never changed.
 */
package ru.pelraro.data.dao;

import android.content.UriMatcher;
import android.net.Uri;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;

public class UriMapper {
    private static final String CONTENT_AUTHORITY = "aol.mail.login.app.content";
    /**
     * Both prefixes end in a dot so that a suffix such as "folder" completes the type. Under the
     * Android cursor convention, "dir" marks a set of rows and "item" marks a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aol.mail.login.app.content.";
    /**
     * Match codes only have to differ from one another and from UriMatcher.NO_MATCH, because
     * getContentType tells URIs apart by these values alone.
     */
    private static final int FOLDERS = 1;
    private static final int MAILS_ALL = 2;
    private static final int MAILS = 3;
    private static final int MAIL_ID = 4;
    private static final int MAIL_BODY_ID = 5;
    private static final int MAIL_ATTACHES = 6;
    private static final int MAIL_ATTACHE_ID = 7;
    private static final int ACCOUNTS = 8;
    private static final int ACCOUNT_ID = 9;
    private static final int SESSIONS = 10;
    private static final int SESSION_ID = 11;
    private static final int FILTERS = 14;
    private static final int THREAD_REPRESENTATION = 15;
    private static final int THREAD_REPRESENTATION_ID = 16;
    private static final int CONTACTS_ALL = 19;
    private static final int PUSH_FILTERS = 20;
    private static final int PUSH_FILTER_ID = 21;
    private static final int PUSH_GROUP_FILTERS = 22;
    private static final int PUSH_GROUP_FILTER_ID= 23;
    private static final int MONEY_ATTACHES = 24;
    private static final int META_THREADS = 25;
    private static UriMatcher sUriMatcher;

    static {
        // Giving the root NO_MATCH makes any URI that fits no pattern return -1. That value
        // reaches the default branch of getContentType and throws.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account", ACCOUNTS);
        // "*" matches any text in one segment, while "#" matches only digits. So account names can
        // be free text, but folder, mail and attachment ids must be numeric: "account/me/folder/7"
        // matches MAILS, and "account/me/folder/inbox" matches nothing.
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*", ACCOUNT_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/session", SESSIONS);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/session/*", SESSION_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/folder", FOLDERS);
        // A numeric folder id yields MAILS, the list of messages in that folder, not a single
        // folder row.
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/folder/#", MAILS);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/mail", MAILS_ALL);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/mail/#", MAIL_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/mail/#/body", MAIL_BODY_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/mail/#/attachments", MAIL_ATTACHES);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/mail/#/attachment/#", MAIL_ATTACHE_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/filters/", FILTERS);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/thread_representation", THREAD_REPRESENTATION);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/thread_representation/*", THREAD_REPRESENTATION_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/contacts", CONTACTS_ALL);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/contacts/", CONTACTS_ALL);
        // The push filter and money attachment paths do not start with an account segment, so they
        // are not scoped to one account.
        sUriMatcher.addURI(CONTENT_AUTHORITY, "push_filter_item", PUSH_FILTERS);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "push_filter_item/#", PUSH_FILTER_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "push_filter_group", PUSH_GROUP_FILTERS);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "push_filter_group/#", PUSH_GROUP_FILTER_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, "mails_money_attachments", MONEY_ATTACHES);

        sUriMatcher.addURI(CONTENT_AUTHORITY, "account/*/meta_threads", META_THREADS);
    }

    /**
     * Returns the MIME type for a URI this class matches, and throws IllegalArgumentException
     * otherwise. For example, ".../account/x/mail/5" matches MAIL_ID and gives CONTENT_ITEM_TYPE +
     * "mail_message", while ".../account/x/mail" gives the directory form.
     */
    String getContentType(Uri uri) {
        int match = sUriMatcher.match(uri);
        String type;
        switch (match) {
            case UriMapper.FOLDERS:
                type = CONTENT_TYPE + "folder";
                break;
            // All mail and one folder's mail both report the same directory type, because either
            // way the result is a list of messages.
            case UriMapper.MAILS_ALL:
                type = CONTENT_TYPE + "mail_message";
                break;
            case UriMapper.MAILS:
                type = CONTENT_TYPE + "mail_message";
                break;
            case UriMapper.MAIL_ID:
                type = CONTENT_ITEM_TYPE + "mail_message";
                break;
            case UriMapper.MAIL_BODY_ID:
                type = CONTENT_ITEM_TYPE + "mail_message_content";
                break;
            // Attachments, and sessions further down, get only the bare prefix with no suffix, so
            // their type ends in the dot.
            case UriMapper.MAIL_ATTACHES:
                type = CONTENT_TYPE ;
                break;
            case UriMapper.MAIL_ATTACHE_ID:
                type = CONTENT_ITEM_TYPE ;
                break;
            case UriMapper.ACCOUNTS:
                type = CONTENT_TYPE + "accounts";
                break;
            case UriMapper.ACCOUNT_ID:
                type = CONTENT_ITEM_TYPE + "accounts";
                break;
            case UriMapper.SESSIONS:
                type = CONTENT_TYPE ;
                break;
            case UriMapper.SESSION_ID:
                type = CONTENT_ITEM_TYPE ;
                break;
            case UriMapper.FILTERS:
                type = CONTENT_TYPE + "filters_table";
                break;
            case UriMapper.THREAD_REPRESENTATION:
                type = CONTENT_TYPE+ "mail_thread_representation";
                break;
            case UriMapper.THREAD_REPRESENTATION_ID:
                type = CONTENT_ITEM_TYPE+ "mail_thread_representation";
                break;
            // Contacts use a full literal with its own ".contacts.contact" ending instead of
            // CONTENT_TYPE.
            case UriMapper.CONTACTS_ALL:
                type = "vnd.android.cursor.dir/vnd.aol.mail.login.app.contacts.contact";
                break;
            case UriMapper.PUSH_FILTER_ID:
                type = CONTENT_ITEM_TYPE + "push_filter_item";
                break;
            case UriMapper.PUSH_FILTERS:
                type = CONTENT_TYPE + "push_filter_item";
                break;
            case UriMapper.PUSH_GROUP_FILTER_ID:
                type = CONTENT_ITEM_TYPE + "push_filter_group";
                break;
            case UriMapper.PUSH_GROUP_FILTERS:
                type = CONTENT_TYPE + "push_filter_group";
                break;
            case UriMapper.MONEY_ATTACHES:
                type = CONTENT_TYPE + "mails_money_attachments";
                break;
            case UriMapper.META_THREADS:
                type = CONTENT_TYPE + "meta_threads";
                break;
            default:
                // The message includes the match code, which is -1 when no pattern fit.
                throw new IllegalArgumentException("Unsupported uri " + uri + ", matched value = " + match);
        }
        return type;
    }

    /**
     * Uri.withAppendedPath appends the text as an already-encoded path, so the "/" splits it into
     * two segments: account "me" gives CONTENT_URI + "/me/folder". Characters in accountName are
     * not escaped.
     */
    public static Uri getFolderContentUri(String accountName) {
        return Uri.withAppendedPath(MailBoxFolder.CONTENT_URI, accountName + "/folder");
    }

    /**
     * The folderId is also appended without encoding. A numeric id such as "7" yields
     * ".../me/folder/7", which fits the "folder/#" pattern when the base path fits.
     */
    public static Uri getFolderItemUri(String accountName, String folderId) {
        return getFolderContentUri(accountName).buildUpon().appendEncodedPath(folderId).build();
    }

    public static Uri getFilterContentUri(String accountName) {
        return Uri.withAppendedPath(Filter.CONTENT_URI, accountName + "/filters");
    }

    /**
     * The variant with no account appends only "filters" to Filter.CONTENT_URI.
     */
    public static Uri getFilterContentUri() {
        return Uri.withAppendedPath(Filter.CONTENT_URI, "filters");
    }

    public static Uri getFolderContentUri() {
        // The literal "any" fills the account segment, and "*" in the patterns accepts it like any
        // other name.
        return getFolderContentUri("any");
    }
}
