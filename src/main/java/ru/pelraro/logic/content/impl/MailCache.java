/*
 * Gives the data manager read access to stored mail data, with one helper per kind of row. The
 * folder and filter caches are built once and shared by every caller, and the folder cache is
 * switched to the current login each time it is handed out. The other helpers are created new on
 * each call and read the current login only when they query. The filtered helpers turn a
 * QueryFilter into one ORMLite query, with each subclass mapping columns to its own table and
 * optionally setting an order. The nested helpers log an SQLException and return an empty list or
 * null instead of throwing.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cache.CacheColumns;
import ru.pelraro.data.cache.FilterCache;
import ru.pelraro.data.cache.FolderCache;
import ru.pelraro.data.cache.MailsCache;
import ru.pelraro.data.cache.QueryFilter;
import ru.pelraro.data.cmd.database.LoadMails;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The stored data the data manager reads at once, by kind: the folders of the current account,
 * the filters of an account, threads and meta threads by id, and the accounts the account DAO
 * keeps.
 */
@LogConfig(logLevel = Level.D, logTag = "MailCache")
public class MailCache {

    private static final Log LOG = Log.getLog(MailCache.class);

    private final Context context;
    private final CommonDataManager dataManager;
    /**
     * Built once in the constructor and shared; its login is overwritten on every getFolderCache
     * call, so anyone holding an earlier reference sees whichever login was set last.
     */
    private final FolderCache folderCache;
    private final FilterCache filterCache;

    public MailCache(Context context, CommonDataManager dataManager) {
        this.context = context;
        this.dataManager = dataManager;
        this.folderCache = new FolderCache(context);
        this.filterCache = new FilterCache(context);
    }

    /**
     * Reads the folders of the account that is current when asked.
     */
    public FolderCache getFolderCache() {
        // Resetting the login on each call ties the shared folder cache to the account that is
        // current now, not the one that was current when the cache was built.
        folderCache.setLogin(dataManager.getCurrentLogin());
        return folderCache;
    }

    public FilterCache getFilterCache() {
        return filterCache;
    }

    /**
     * A new helper on each call; these helpers keep no state of their own, so each query reads the
     * current login at the time it runs.
     */
    public ThreadCache getThreadCache() {
        return new ThreadCache();
    }

    public ProfileCache getProfileCache() {
        return new ProfileCache();
    }

    public MetaThreadsCache getMetaThreadsCache() {
        return new MetaThreadsCache();
    }

    public MailsCache getMailsCache() {
        return new MailsCache(context);
    }

    public MessagesCache getMessages() {
        return new MessagesCache();
    }

    public ThreadRepresentationsCache getThreadRepresentations() {
        return new ThreadRepresentationsCache();
    }

    /**
     * Reads the stored rows of one kind that a {@link QueryFilter} selects; a failed read gives none.
     */
    private abstract class FilteredCache<T> {
        private final Class<T> type;

        FilteredCache(Class<T> type) {
            this.type = type;
        }

        /**
         * Builds one SELECT from the subclass's ordering, one clause per condition joined by AND,
         * and an optional row limit. Example: the conditions folder_id = 5 and account = current
         * login with limit 20 give two clauses, where.and(2) and LIMIT 20.
         */
        public List<T> query(QueryFilter filter) {
            try {
                QueryBuilder<T, Object> builder = MailContentProvider.<T, Object>getDao(context, type).queryBuilder();
                order(builder);
                // With no conditions no WHERE is started, so every row of the table is read, up to
                // the limit.
                if (!filter.getConditions().isEmpty()) {
                    Where<T, Object> where = builder.where();
                    for (QueryFilter.Condition condition : filter.getConditions()) {
                        // Each add call must leave exactly one clause on the where, because the
                        // and call below combines clauses by counting them.
                        add(where, condition.getColumn(), condition.getValue(), condition.isEqual());
                    }
                    // ORMLite's and(n) joins the last n clauses; a single condition has nothing to
                    // join, so the call is skipped.
                    if (filter.getConditions().size() > 1) {
                        where.and(filter.getConditions().size());
                    }
                }
                // A limit of zero or less means no limit.
                if (filter.getLimit() > 0) {
                    builder.limit((long) filter.getLimit());
                }
                return builder.query();
            } catch (SQLException e) {
                // Only an SQLException is caught here, and it gives a new empty list; a runtime
                // exception from a subclass's add, such as a failed cast, still propagates.
                LOG.e("Unable to read " + type.getSimpleName(), e);
                return new ArrayList<>();
            }
        }

        /**
         * Hook for subclasses; by default the rows come back in no specified order.
         */
        void order(QueryBuilder<T, Object> builder) {
        }

        /**
         * Adds the clause for one condition; equal chooses between = and <>.
         */
        abstract void add(Where<T, Object> where, CacheColumns column, Object value, boolean equal) throws SQLException;
    }

    public class MessagesCache extends FilteredCache<MailMessage> {

        MessagesCache() {
            super(MailMessage.class);
        }

        /**
         * At most limit stored mails of the folder in the current account, newest first.
         */
        public List<MailMessage> getFolderMessages(long folderId, int limit) {
            // The folder and the account give two equality conditions; a limit of 0 returns every
            // stored mail of that folder in the account.
            return query(new QueryFilter.Builder(CacheColumns.FOLDER_ID, folderId)
                    .equal(CacheColumns.ACCOUNT, dataManager.getCurrentLogin()).limit(limit).build());
        }

        @Override
        void order(QueryBuilder<MailMessage, Object> builder) {
            // Descending on the date column (false means not ascending), so a limit keeps the
            // newest mails.
            builder.orderBy("date", false);
        }

        @Override
        void add(Where<MailMessage, Object> where, CacheColumns column, Object value, boolean equal) throws SQLException {
            // Only an equality on a virtual folder id goes to LoadMails.inFolder; a not-equal
            // condition on a virtual id falls through to a plain folder_id <> comparison. The
            // Number cast runs only after column and equal have matched, so folder values must be
            // Numbers in that case.
            if (column == CacheColumns.FOLDER_ID && equal && MailBoxFolder.isVirtual(((Number) value).longValue())) {
                LoadMails.inFolder(where, ((Number) value).longValue());
                return;
            }
            // Any column other than ACCOUNT and FOLDER_ID is treated as the thread column
            // mail_thread_id.
            String name = column == CacheColumns.ACCOUNT ? MailMessage.COL_NAME_ACCOUNT
                    : column == CacheColumns.FOLDER_ID ? "folder_id" : "mail_thread_id";
            if (equal) {
                where.eq(name, value);
            } else {
                where.ne(name, value);
            }
        }
    }

    /**
     * The threads as they show in folders; their account is the one of their thread.
     */
    public class ThreadRepresentationsCache extends FilteredCache<MailThreadRepresentation> {

        ThreadRepresentationsCache() {
            super(MailThreadRepresentation.class);
        }

        @Override
        void add(Where<MailThreadRepresentation, Object> where, CacheColumns column, Object value, boolean equal)
                throws SQLException {
            // Representations have no account column, so the account is matched through a subquery
            // that selects the ids of that account's threads. The clause is then mail_thread IN
            // (or NOT IN) that set, which is still one clause for the and in query.
            if (column == CacheColumns.ACCOUNT) {
                QueryBuilder<MailThread, Object> threads = MailContentProvider.<MailThread, Object>getDao(context, MailThread.class)
                        .queryBuilder().selectColumns("id");
                threads.where().eq("account", value);
                if (equal) {
                    where.in("mail_thread", threads);
                } else {
                    where.notIn("mail_thread", threads);
                }
                return;
            }
            // Any column other than FOLDER_ID is mapped to the thread column, which is named
            // mail_thread here.
            String name = column == CacheColumns.FOLDER_ID ? "folder_id" : "mail_thread";
            if (equal) {
                where.eq(name, value);
            } else {
                where.ne(name, value);
            }
        }
    }

    public class ThreadCache {

        /**
         * The stored thread with the id in the current account, or null.
         */
        public MailThread get(String threadId) {
            try {
                // Both the id and the current login must match. queryForFirst gives null when no
                // row matches, and a failed read also gives null, so callers cannot tell the two
                // cases apart.
                return MailContentProvider.getDao(context, MailThread.class).queryBuilder().where().eq("id", threadId)
                        .and().eq("account", dataManager.getCurrentLogin()).queryForFirst();
            } catch (SQLException e) {
                LOG.e("Unable to read thread " + threadId, e);
                return null;
            }
        }
    }

    public class MetaThreadsCache {

        /**
         * The stored meta threads of the current account.
         */
        public List<MetaThread> getAll() {
            try {
                // queryForEq filters on the account column alone.
                return MailContentProvider.getDao(context, MetaThread.class).queryForEq("account", dataManager.getCurrentLogin());
            } catch (SQLException e) {
                LOG.e("Unable to read meta threads", e);
                return new ArrayList<>();
            }
        }

        /**
         * The stored meta thread with the id in the account, or null.
         */
        public MetaThread get(long id, String login) {
            try {
                // Unlike getAll, this uses the login passed in rather than the current one, and
                // matches on the _id column.
                return MailContentProvider.getDao(context, MetaThread.class).queryBuilder().where().eq("_id", id)
                        .and().eq("account", login).queryForFirst();
            } catch (SQLException e) {
                LOG.e("Unable to read meta thread " + id, e);
                return null;
            }
        }
    }

    public class ProfileCache {

        /**
         * Drops the account's profile from what the account DAO keeps in memory.
         */
        public void remove(String login) {
            // The DAO may have no object cache, and then there is nothing in memory to drop. The
            // login serves as the profile's id in that cache.
            ObjectCache cache = MailContentProvider.getAccountDao(context).getObjectCache();
            if (cache != null) {
                cache.remove(MailboxProfile.class, login);
            }
        }
    }
}
