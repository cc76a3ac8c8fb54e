/*
 * Merges a chunk of filters into the local Filter table for one account, through a
 * DbMergerDelegate built in createMerger. The local side is every filter of the account, ordered
 * by _id. Matched local filters take the remote field values. Each saved filter is written
 * together with its FilterCondition rows. Local filters whose ids fall before or after the chunk's
 * id range are deleted, and the delete and save counts go into removedCount and addedCount.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MergeFilters", logLevel = Level.I)
public class MergeFilters extends MergeChunkToDb<MergeChunkToDb.ChunkParams<Filter>, Filter, Integer> {

    private static final Log log = Log.getLog(MergeFilters.class);

    public MergeFilters(Context context, MergeChunkToDb.ChunkParams<Filter> params) {
        super(context, Filter.class, params);
    }

    @Override
    protected ContentMerger.Merger<?, Filter> createMerger(Dao<Filter, Integer> dao) {
        return new DbMergerDelegate<Integer, Filter, Integer>(dao) {

            @Override
            protected PreparedQuery<Filter> buildQuery(QueryBuilder<Filter, Integer> builder, Filter last, Filter first, List<Filter> elements) throws SQLException {
                // last, first and elements are ignored, so the local side is always every filter
                // of the account in ascending _id order, whatever the chunk holds.
                return builder.orderBy("_id", true)
                        .where()
                        .eq("account", getParams().getAccount()).prepare();
            }

            @Override
            public int removeBeforeChunk(Filter firstRemote) {
                int count;
                try {
                    // Without a first remote filter there is no lower bound, so every filter of
                    // the account is deleted.
                    if (firstRemote == null) {
                        count = removeAllForAccount();
                    } else {
                        // le combined with ne is the same as "less than": with a first remote id
                        // of 10, local ids 1 to 9 are deleted and 10 is kept.
                        count = getDao().delete(
                                getDao().queryBuilder().orderBy("_id", true)
                                        .where()
                                        .eq("account", getParams().getAccount())
                                        .and()
                                        .le("_id", firstRemote.getId())
                                        .and().ne("_id", firstRemote.getId())
                                        .query()
                        );
                    }
                } catch (SQLException e) {
                    // A SQL failure is printed and counted as zero deletions, so the merge
                    // continues; saveItem behaves differently and aborts.
                    e.printStackTrace();
                    count = 0;
                }
                log.d(count + " items removed before chunk");
                // removedCount is a counter from the delegate's base class and accumulates over
                // both removal calls.
                removedCount += count;
                return count;
            }

            private int removeAllForAccount() {
                try {
                    // Deletes every filter whose account column equals this command's account, or
                    // returns 0 if the query or delete fails.
                    return getDao().delete(
                            getDao().queryForEq("account", getParams().getAccount())
                    );
                } catch (SQLException e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            @Override
            public int removeAfterChunk(Filter lastRemote) {
                int count;
                try {
                    if (lastRemote == null) {
                        count = removeAllForAccount();
                    } else {
                        // Adding ne to gt changes nothing: with a last remote id of 20, local ids
                        // 21 and above are deleted.
                        count = getDao().delete(
                                getDao().queryBuilder().orderBy("_id", true)
                                        .where()
                                        .eq("account", getParams().getAccount())
                                        .and()
                                        .gt("_id", lastRemote.getId())
                                        .and().ne("_id", lastRemote.getId())
                                        .query()
                        );
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    count = 0;
                }
                log.d(count + " items removed after chunk");
                removedCount += count;
                return count;
            }

            @Override
            public void mergeItemPair(Filter local, Filter remote, int index) {
                // copyFields does not carry the generated id, so this override is the only place a
                // matched local filter receives the remote's generated id.
                local.setGeneratedId(remote.getGeneratedId());
                super.mergeItemPair(local, remote, index);
            }

            @Override
            public void mapFrom(Filter from, Filter to) {
                // mapFrom delegates to copyFields, so any new Filter field that must follow the
                // remote value has to be added there.
                copyFields(from, to);
            }

            public void copyFields(Filter from, Filter to) {
                to.setAccountName(from.getAccountName());
                to.setId(from.getId());
                to.setDestFolder(from.getDestFolder());
                to.setMarkRead(from.isRead());
                to.setEnabled(from.isEnabled());
                to.setDestFolderName(from.getDestFolderName());
                to.setConditions(from.getConditions());
                to.setOrderIndex(from.getOrderIndex());
            }


            @Override
            public void saveItem(Filter item, int index) {
                try {
                    // createOrUpdate inserts or updates by the entity id before the conditions are
                    // written. addedCount therefore counts updates as well as inserts. A SQL
                    // failure aborts the merge with IllegalStateException instead of being
                    // swallowed like the deletions.
                    getDao().createOrUpdate(item);
                    MergeFilters.this.saveConditions(item);
                    addedCount++;
                } catch (SQLException e) {
                    throw new IllegalStateException("Can't update element", e);
                }
            }

            @Override
            public ContentMerger.Range getRange() {
                return ContentMerger.Range.ENTITY;
            }
        };
    }

    /**
     * Each condition returned by item.getFrom() is created or updated, and no existing conditions
     * are deleted here.
     */
    private void saveConditions(Filter item) throws SQLException {
        Dao<FilterCondition, Integer> dao = getDao(FilterCondition.class);
        for (FilterCondition condition : item.getFrom()) {
            dao.createOrUpdate(condition);
        }
    }

}
