package ru.pelraro.logic.content;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;
import android.text.format.Formatter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Wipes an account's cached content: the loaded mail bodies, the attachment rows of those bodies
 * and the files the attachments were prefetched to. An attachment is the account's when its body
 * is, or when its body is gone already (the profile wipes delete bodies first).
 */
@LogConfig(logLevel = Level.D, logTag = "ContentCleaner")
public class ContentCleaner {

    private static final Log log = Log.getLog(ContentCleaner.class);

    /**
     * The attachment tables of the schema, each with the column that refers to the content row.
     */
    private static final Map<Class<?>, String> ATTACH_TABLES = new LinkedHashMap<>();

    static {
        ATTACH_TABLES.put(Attach.class, "mMessageContent_id");
        ATTACH_TABLES.put(AttachLink.class, "messageContent_id");
        ATTACH_TABLES.put(AttachCloud.class, "messageContent");
    }

    /**
     * A prefetched attachment file and the time of the mail it belongs to.
     */
    public static class PrefetchEntry {
        private final String path;
        private final long time;

        public PrefetchEntry(String path, long time) {
            this.path = path;
            this.time = time;
        }
    }

    /**
     * Deletes the files the account's attachments were prefetched to. It reads their paths from
     * the rows, so it runs before {@link #cleanAccount}.
     */
    @SuppressWarnings("unchecked")
    public static void preCleanAccount(Context context, String login) throws SQLException {
        for (Map.Entry<Class<?>, String> table : ATTACH_TABLES.entrySet()) {
            Dao<Object, Object> dao = MailContentProvider.getDao(context, (Class<Object>) table.getKey());
            QueryBuilder<Object, Object> query = dao.queryBuilder();
            Where<Object, Object> where = query.selectColumns("path_to_prefetch").where();
            where.and(where.isNotNull("path_to_prefetch"), ofAccount(where, context, table, login));
            for (String[] row : dao.queryRaw(query.prepareStatementString(), login).getResults()) {
                if (!new File(row[0]).delete()) {
                    log.d("No prefetched file to delete: " + row[0]);
                }
            }
        }
    }

    /**
     * Deletes the account's rows from the attachment tables and its mail bodies.
     */
    @SuppressWarnings("unchecked")
    public static void cleanAccount(Context context, String login) throws SQLException {
        for (Map.Entry<Class<?>, String> table : ATTACH_TABLES.entrySet()) {
            DeleteBuilder<Object, Object> delete = MailContentProvider.getDao(context, (Class<Object>) table.getKey()).deleteBuilder();
            ofAccount(delete.where(), context, table, login);
            delete.delete();
        }
        DeleteBuilder<MailMessageContent, Integer> delete = MailContentProvider.getMailsContentDao(context).deleteBuilder();
        delete.where().eq(MailMessageContent.COL_NAME_ACCOUNT, new SelectArg(login));
        int count = delete.delete();
        log.d("Cleaned " + count + " mail bodies of " + login);
    }

    private static Where<Object, Object> ofAccount(Where<Object, Object> where, Context context, Map.Entry<Class<?>, String> table,
                                         String login) throws SQLException {
        QueryBuilder<MailMessageContent, Integer> accountRows = MailContentProvider.getMailsContentDao(context).queryBuilder();
        accountRows.selectColumns("id").where().eq(MailMessageContent.COL_NAME_ACCOUNT, new SelectArg(login));
        QueryBuilder<MailMessageContent, Integer> allRows = MailContentProvider.getMailsContentDao(context).queryBuilder();
        allRows.selectColumns("id");
        return where.or(where.in(table.getValue(), accountRows), where.notIn(table.getValue(), allRows));
    }

    /**
     * The label over a mail's attachments: how many there are and the size of the listed ones,
     * e.g. "3 attachments, 1.2 MB".
     */
    public static String formatAttachCount(Context context, int count, List<? extends AttachInformation> attaches) {
        long size = 0;
        for (AttachInformation attach : attaches) {
            size += Math.max(0, attach.getFileSizeInBytes());
        }
        return context.getResources().getQuantityString(R.plurals.mailbox_attach_count, count, count,
                Formatter.formatShortFileSize(context, size));
    }

    /**
     * A link to a file too big to be attached, kept on the mail server.
     */
    public static boolean isAttachLink(AttachInformation attach) {
        return attach instanceof AttachLink;
    }

    /**
     * A file of the mail stored in the user's cloud.
     */
    public static boolean isFromCloud(AttachInformation attach) {
        return attach instanceof AttachCloud;
    }

    /**
     * A link to a shared copy of a file in the cloud stock.
     */
    public static boolean isCloudLink(AttachInformation attach) {
        return attach instanceof AttachCloudStock;
    }

    /**
     * The extension of the attachment's name in lower case ("" when it has none).
     */
    public static String getFileType(AttachInformation attach) {
        String name = attach.getFullName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * No application on the device opens files of the attachment's type.
     */
    public static boolean isUnsupportedFileType(Context context, AttachInformation attach) {
        String mimeType = attach.getContentType();
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileType(attach));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setType(mimeType == null ? "*/*" : mimeType);
        return context.getPackageManager().queryIntentActivities(view, 0).isEmpty();
    }
}
