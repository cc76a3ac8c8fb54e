package ru.pelraro.data.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The stored folders, read through the folder DAO (and its object cache). {@link #getAll()} gives
 * the folders of the account set with {@link #setLogin(String)}. A failed read gives no folder.
 */
@LogConfig(logLevel = Level.D, logTag = "FolderCache")
public class FolderCache {

    private static final Log log = Log.getLog(FolderCache.class);

    private final Context context;
    private volatile String login;

    public FolderCache(Context context) {
        this.context = context;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * The folders of the current account in their order.
     */
    public List<MailBoxFolder> getAll() {
        try {
            QueryBuilder<MailBoxFolder, Integer> builder = dao().queryBuilder().orderBy("sort_index", true);
            builder.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, login);
            return builder.query();
        } catch (SQLException e) {
            log.e("Unable to read folders", e);
            return new ArrayList<>();
        }
    }

    /**
     * The first folder with the id in any account; null when there is none.
     */
    public MailBoxFolder getFolder(long id) {
        try {
            return dao().queryBuilder().where().eq(MailBoxFolder.COL_NAME_ID, id).queryForFirst();
        } catch (SQLException e) {
            log.e("Unable to read folder " + id, e);
            return null;
        }
    }

    /**
     * The folder with the id in the account; null when there is none.
     */
    public MailBoxFolder get(Long id, String login) {
        try {
            return dao().queryBuilder().where().eq(MailBoxFolder.COL_NAME_ID, id).and()
                    .eq(MailBoxFolder.COL_NAME_ACCOUNT, login).queryForFirst();
        } catch (SQLException e) {
            log.e("Unable to read folder " + id, e);
            return null;
        }
    }

    private Dao<MailBoxFolder, Integer> dao() {
        return MailContentProvider.getDao(context, MailBoxFolder.class);
    }
}
