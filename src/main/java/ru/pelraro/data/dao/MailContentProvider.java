/*
 * Creates the mail database helper when Android starts the provider, then exposes that helper and
 * typed DAOs built from it through static lookups that find the provider instance via the content
 * resolver. Those lookups work only when the provider runs in the caller's process, since they
 * need the local provider object. All four row operations throw, so code must use the DAOs, and
 * getType is answered by the UriMapper.
 */
package ru.pelraro.data.dao;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.MailDatabaseHelper;
import ru.pelraro.mailbox.content.SqliteHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The provider of the mail data (authority aol.mail.login.app.content). Android creates it at the
 * app's start; it opens the mail database and hands its helper and DAOs to the data layer. The
 * rows themselves are read and written through those DAOs, not through provider calls; the
 * provider answers the MIME types of its URIs, under which observers listen for changes.
 */
@LogConfig(logLevel = Level.D, logTag = "MailContentProvider")
public class MailContentProvider extends ContentProvider {

    public static final String AUTHORITY = "aol.mail.login.app.content";
    private static final Log log = Log.getLog(MailContentProvider.class);

    private final UriMapper uriMapper = new UriMapper();
    private SqliteHelper helper;

    @Override
    public boolean onCreate() {
        // Only the helper object is made here; returning true reports the provider as loaded, and
        // getHelper returns null until this has run.
        helper = new MailDatabaseHelper(getContext());
        log.d("mail database helper created");
        return true;
    }

    public SqliteHelper getHelper() {
        return helper;
    }

    /**
     * The helper of the provider that serves the authority in this process.
     *
     * @throws IllegalStateException when no provider of this class serves the authority
     */
    public static SqliteHelper getDataBaseHelper(Context context, String authority) {
        // Acquiring by authority yields null when no provider is registered for it, and that is
        // turned into an exception rather than a null helper.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
        if (client == null) {
            throw new IllegalStateException("No content provider for " + authority);
        }
        try {
            // getLocalContentProvider gives null when the provider lives in another process, so
            // that case also fails the instanceof check and throws.
            ContentProvider provider = client.getLocalContentProvider();
            if (!(provider instanceof MailContentProvider)) {
                throw new IllegalStateException("No mail content provider for " + authority);
            }
            return ((MailContentProvider) provider).getHelper();
        } finally {
            // Releasing the client in finally runs on every path, including the throws; the
            // returned helper is held by the provider, not by the client.
            client.release();
        }
    }

    public static <T, ID> Dao<T, ID> getDao(Context context, Class<T> entityClass) {
        try {
            // Each call repeats the resolver lookup; a SQLException from building the DAO is
            // wrapped in an unchecked IllegalStateException naming the entity class, so callers
            // need not catch it.
            return getDataBaseHelper(context, AUTHORITY).getDao(entityClass);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create DAO for " + entityClass.getName(), e);
        }
    }

    public static Dao<MailboxProfile, String> getAccountDao(Context context) {
        // The DAO's type arguments are inferred from this method's return type, so the id type
        // written here is what callers get.
        return getDao(context, MailboxProfile.class);
    }

    public static Dao<MailMessageContent, Integer> getMailsContentDao(Context context) {
        return getDao(context, MailMessageContent.class);
    }

    public static Dao<Attach, String> getAttachDao(Context context) {
        return getDao(context, Attach.class);
    }

    public static Dao<AttachLink, Integer> getAttachLinkDao(Context context) {
        return getDao(context, AttachLink.class);
    }

    public static Dao<AttachCloud, Integer> getCloudAttachmentsDao(Context context) {
        return getDao(context, AttachCloud.class);
    }

    @Override
    public String getType(Uri uri) {
        return uriMapper.getContentType(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any resolver query on this authority fails at once.
        throw new UnsupportedOperationException("Mail data is read through the DAOs: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Mail data is written through the DAOs: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Mail data is written through the DAOs: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Mail data is written through the DAOs: " + uri);
    }
}
