/*
 * Collects the prefetch paths of one account's attachments, each paired with the date of its
 * message, and returns them as a list of ContentCleaner.PrefetchEntry. request loads the account's
 * message contents and, for each one, queries four attachment tables for rows that have a
 * path_to_prefetch and point back to that content. Each matching row is read straight from the raw
 * Android cursor. The owning MailMessage is then looked up by the content's id and account, and
 * its date gives the entry's time. The result holds these entries rather than Attach entities.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.ContentCleaner;

public class LoadAllAttachesFromDbCmd extends DatabaseCommand<String, Attach, String> {

    public LoadAllAttachesFromDbCmd(Context context, String account) {
        super(context, Attach.class, account);
    }

    @Override
    public CommandResult.Result2<Attach, String> request(Dao<Attach, String> d) throws SQLException {
        // Contents are sorted by _id descending, so entries from higher content ids come first in
        // the output.
        List<MailMessageContent> contents = queryMessageContents();
        List<ContentCleaner.PrefetchEntry> paths = new ArrayList<>();
        for (MailMessageContent messageContent : contents) {
            collectAttaches(messageContent, paths);
        }
        // The list holds PrefetchEntry values, not Attach objects, despite the command's type
        // parameters; the cast to Object lets it pass as the result payload, and callers must read
        // it as entries.
        return new CommandResult.Result2<>((Object) paths);
    }

    private void collectAttaches(MailMessageContent messageContent, List<ContentCleaner.PrefetchEntry> paths) throws SQLException {
        Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
        // Each attachment table names its link to the content in a different column, hence the
        // per-type field name; all four queries share one message DAO.
        paths.addAll(queryAttachesOf(Attach.class, messageContent, "mMessageContent_id", messageDao));
        paths.addAll(queryAttachesOf(AttachLink.class, messageContent, "messageContent_id", messageDao));
        paths.addAll(queryAttachesOf(AttachCloud.class, messageContent, "messageContent", messageDao));
        paths.addAll(queryAttachesOf(AttachCloudStock.class, messageContent, "messageContent", messageDao));
    }

    /**
     * Only the path_to_prefetch column is selected, and rows where it is null are excluded. The
     * finally block closes the iterator even when reading the cursor throws.
     */
    private <T> List<ContentCleaner.PrefetchEntry> queryAttachesOf(Class<T> attachType, MailMessageContent messageContent, String fkFieldName, Dao<MailMessage, Integer> messageDao) throws SQLException {
        Dao<T, Integer> dao = getDao(attachType);
        CloseableIterator<T> iterator = dao.iterator(
                dao.queryBuilder()
                .selectColumns("path_to_prefetch")
                .where().isNotNull("path_to_prefetch")
                .and().eq(fkFieldName, messageContent.getRowId())
                .prepare()
        );
        try {
            return readPrefetchEntries(messageContent, iterator, messageDao);
        } finally {
            iterator.closeQuietly();
        }
    }

    private List<ContentCleaner.PrefetchEntry> readPrefetchEntries(MailMessageContent messageContent, CloseableIterator<?> iterator, Dao<MailMessage, Integer> messageDao) throws SQLException {
        // The cast relies on the Android ORMLite backend. Because only one column was selected,
        // the raw cursor is read directly instead of mapping rows to entities.
        AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
        List<ContentCleaner.PrefetchEntry> prefetches = new ArrayList<>();
        try (Cursor cursor = results.getRawCursor()) {
            // On an empty result the cursor is already after last, so the loop adds nothing and an
            // empty list is returned.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path_to_prefetch"));
                // The message lookup repeats for every row, so a content with three attachments
                // runs three identical queries. The time is the message date in epoch milliseconds
                // from Date.getTime.
                long time = queryMessage(messageContent, messageDao).getDate().getTime();
                prefetches.add(new ContentCleaner.PrefetchEntry(path, time));
            }
        }
        return prefetches;
    }

    private List<MailMessageContent> queryMessageContents() throws SQLException {
        return getDao(MailMessageContent.class)
                    .queryBuilder()
                    .orderBy("_id", false)
                    .where()
                    .eq("account", getParams())
                    .query();
    }

    /**
     * The message's _id is matched against messageContent.getId(), while attachments are matched
     * on getRowId(); the account filter keeps the lookup within this command's account, and
     * queryForFirst yields the first match or null.
     */
    private MailMessage queryMessage(MailMessageContent messageContent, Dao<MailMessage, Integer> messageDao) throws SQLException {
        return messageDao.queryBuilder()
                .where()
                .eq("_id", messageContent.getId())
                .and()
                .eq("account", getParams())
                .queryForFirst();
    }
}
