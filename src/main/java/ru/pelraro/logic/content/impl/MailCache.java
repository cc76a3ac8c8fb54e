package ru.pelraro.logic.content.impl;

import android.content.Context;

import com.j256.ormlite.dao.ObjectCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cache.FilterCache;
import ru.pelraro.data.cache.FolderCache;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailThread;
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
        folderCache.setLogin(dataManager.getCurrentLogin());
        return folderCache;
    }

    public FilterCache getFilterCache() {
        return filterCache;
    }

    public ThreadCache getThreadCache() {
        return new ThreadCache();
    }

    public ProfileCache getProfileCache() {
        return new ProfileCache();
    }

    public MetaThreadsCache getMetaThreadsCache() {
        return new MetaThreadsCache();
    }

    public class ThreadCache {

        /**
         * The stored thread with the id in the current account, or null.
         */
        public MailThread get(String threadId) {
            try {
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
            ObjectCache cache = MailContentProvider.getAccountDao(context).getObjectCache();
            if (cache != null) {
                cache.remove(MailboxProfile.class, login);
            }
        }
    }
}
