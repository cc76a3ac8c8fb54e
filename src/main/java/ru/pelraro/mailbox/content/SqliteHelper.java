/*
 * Keeps the schema of the local mailbox database through ORMLite. One static set lists every
 * persisted entity class, and each schema-wide operation walks that set through
 * applyToAllEntities. Creation makes any missing tables, and an upgrade runs a migration built for
 * the old and new versions. A failed upgrade and any downgrade both fall back to migrate, which
 * drops every listed table and recreates it. Other methods empty the tables and the per-DAO object
 * caches, either for all entities or for a fixed group of message-related ones. SQL errors are
 * printed per entity and skipped, so one failing table does not stop the rest.
 */
package ru.pelraro.mailbox.content;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.data.entities.*;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.content.migration.CleanUpFactory;
import ru.pelraro.mailbox.content.migration.MailboxGraphMigrationFactory;
import ru.pelraro.mailbox.content.migration.Migration;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SqliteHelper")
public class SqliteHelper extends SecureOrmLiteSqliteOpenHelper implements Migration {

    /**
     * Name used by the single-argument constructor; the two-argument constructor opens the same
     * schema under another file name.
     */
    static final String DB_NAME = "mailbox_db";
    /**
     * Schema version given to the open helper; on the next open, a higher value makes the platform
     * call onUpgrade with the stored and new versions, and a lower one leads to onDowngrade and a
     * full rebuild.
     */
    static final int DB_VERSION = 129;

    /**
     * A LinkedHashSet keeps insertion order, so tables are created, dropped and cleared in the
     * order listed below; a class gets a table only if it appears here.
     */
    private static final Set<Class<?>> sEntities = new LinkedHashSet<>();

    static {
        sEntities.add(MailBoxFolder.class);
        sEntities.add(Attach.class);
        sEntities.add(MailMessageContent.class);
        sEntities.add(MailMessage.class);
        sEntities.add(MailboxProfile.class);
        sEntities.add(Session.class);
        sEntities.add(AttachLink.class);
        sEntities.add(AttachCloud.class);
        sEntities.add(AttachCloudStock.class);
        sEntities.add(Filter.class);
        sEntities.add(FilterCondition.class);
        sEntities.add(NewMailPush.class);
        sEntities.add(BannersContent.class);
        sEntities.add(Interstitial.class);
        sEntities.add(AdvertisingSettingsImpl.class);
        sEntities.add(AdvertisingBanner.class);
        sEntities.add(AdsStatistic.class);
        sEntities.add(AdsProvider.class);
        sEntities.add(AdvertisingUrl.class);
        sEntities.add(MailThread.class);
        sEntities.add(MailThreadRepresentation.class);
        sEntities.add(MetaThread.class);
        sEntities.add(AttachPersistInfo.class);
        sEntities.add(RemovedAttachedFileIndex.class);
        sEntities.add(SendMessagePersistParamsImpl.class);
        sEntities.add(ImapFolderName.class);
        sEntities.add(ImapServerInfo.class);
        sEntities.add(ImapDomainMatchInfo.class);
        sEntities.add(ImapPersistProviderInfo.class);
        sEntities.add(PushFilterEntity.class);
        sEntities.add(PushFilterActionEntity.class);
        sEntities.add(PushGroupFilterEntity.class);
        sEntities.add(UserProfileData.class);
        sEntities.add(AttachMoney.class);
        sEntities.add(AdvertisingParameters.class);
        sEntities.add(PongUrl.class);
        sEntities.add(RecentMailboxSearch.class);
        sEntities.add(PendingSyncAction.class);
        sEntities.add(ChangeFolderMarkSyncInfo.class);
        sEntities.add(ChangeFolderMoveSyncInfo.class);
        sEntities.add(ChangeMailCategorySyncInfo.class);
        sEntities.add(PendingOperation.class);
        sEntities.add(AdLocation.class);
        sEntities.add(AdsCard.class);
        sEntities.add(AdsCardImage.class);
    }

    private final Application mContext;

    public SqliteHelper(Context context) {
        this(context, DB_NAME);
    }

    public SqliteHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        // Keeps the application context rather than the caller's; the cast needs
        // getApplicationContext to return an Application, otherwise construction throws
        // ClassCastException.
        mContext = (Application) context.getApplicationContext();
    }

    /**
     * Returns the live static set, not a copy, so anything a caller adds changes which tables
     * every later operation touches.
     */
    public static Set<Class<?>> getEntities() {
        return sEntities;
    }

    /**
     * Uses createTableIfNotExists so that migrate can reuse it after dropping tables; a failure on
     * one entity is printed and the loop moves on to the next.
     */
    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connSource) {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entity) {
                try {
                    TableUtils.createTableIfNotExists(connSource, entity);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLite, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            MailboxGraphMigrationFactory mailboxGraphMigrationFactory = new MailboxGraphMigrationFactory(mContext);
            // The factory picks the migration for the span from oldVersion to newVersion, for
            // example 128 to 129.
            Migration migration = mailboxGraphMigrationFactory.createMigration(oldVersion, newVersion);
            migration.migrate(sqLite);
        } catch (Exception e) {
            e.printStackTrace();
            recreateDbSchema(sqLite);
        }
    }

    /**
     * Wraps migrate so that onUpgrade and onDowngrade need not handle SQLException; a failure is
     * only printed.
     */
    private void recreateDbSchema(SQLiteDatabase sqLite) {
        try {
            migrate(sqLite);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * There is no downgrade path: every downgrade drops and recreates all listed tables.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLite, final int oldVersion, int newVersion) {
        recreateDbSchema(sqLite);
    }

    /**
     * Empties every listed table through the helper's own connectionSource. Each DAO object cache
     * is cleared first, so cached objects do not outlive their deleted rows.
     */
    public void clearTables() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entity) {
                try {
                    ObjectCache objectCache = getDao(entity).getObjectCache();
                    if (objectCache != null) {
                        objectCache.clearAll();
                    }
                    TableUtils.clearTable(connectionSource, entity);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears only the DAO object caches of all listed entities; table rows stay, so later queries
     * rebuild objects from the database.
     */
    public void purgeCache() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entity) {
                try {
                    ObjectCache objectCache = getDao(entity).getObjectCache();
                    if (objectCache != null) {
                        objectCache.clearAll();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears rows and cached objects for only the attachment, message content and message
     * entities; because this is a HashSet, the order among the three is unspecified.
     */
    public void clearCache() {
        HashSet<Class<?>> classes = new HashSet<>();
        classes.add(Attach.class);
        classes.add(MailMessageContent.class);
        classes.add(MailMessage.class);

        applyToEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entity) {
                try {
                    ObjectCache objectCache = getDao(entity).getObjectCache();
                    if (objectCache != null) {
                        // Drops only the cached objects of this entity class instead of the whole
                        // cache.
                        objectCache.clear(entity);
                    }
                    TableUtils.clearTable(connectionSource, entity);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, classes);
    }

    /**
     * Looks up the cleaner for oldVersion and runs it on the given database; a SQLException from
     * it goes to the caller.
     */
    private void cleanUpBefore(int oldVersion, SQLiteDatabase database) throws SQLException {
        CleanUpFactory factory = new CleanUpFactory();
        factory.getCleaner(oldVersion).cleanUp(database);
    }

    /**
     * Full rebuild: drops every listed table, then runs onCreate. A new AndroidConnectionSource
     * wraps the passed database, so the drops and creates act on the database object the platform
     * handed in rather than going through the helper's connectionSource.
     */
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        final AndroidConnectionSource dbConnectionSource = new AndroidConnectionSource(db);
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entity) {
                try {
                    // With ignoreErrors set to true, errors from the drop, such as a table that
                    // does not exist, are ignored.
                    TableUtils.dropTable(dbConnectionSource, entity, true); //first we need drop table
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        // Recreates the tables through onCreate on the same wrapped connection, so the created set
        // matches the dropped set.
        onCreate(db, dbConnectionSource);
    }

    private void applyToAllEntities(ClassSpecificOperation operation) {
        applyToEntities(operation, sEntities);
    }

    /**
     * Runs the operation on each class in the collection's own iteration order; exception handling
     * is left to the operation.
     */
    private void applyToEntities(ClassSpecificOperation operation, Collection<Class<?>> entities) {
        for (Class<?> entity : entities) {
            operation.performOperationOverClass(entity);
        }
    }

    public Application getApplicationContext() {
        return mContext;
    }

    public static int getDbVersion() {
        return DB_VERSION;
    }

    /**
     * Per-class callback for the bulk methods; the method declares no checked exceptions, so each
     * implementation catches its own SQLException.
     */
    private interface ClassSpecificOperation {
        void performOperationOverClass(Class<?> entity);
    }

}
