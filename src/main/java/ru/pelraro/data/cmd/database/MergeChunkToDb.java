/*
 * Hands one chunk of server items to a merger that the subclass builds over the table's DAO, and
 * answers with how many items the chunk held. The context-taking onExecute goes through
 * fetchChanged, which runs the base command's execution and casts what it returns to Result2. The
 * DAO-taking onExecute does the merge itself. ChunkParams carries the items and their account and
 * compares by value, so two params with equal lists and accounts are equal.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Merges a chunk of items of an account, as the server gave them, into their table with the
 * merger the subclass makes. The result counts the items of the chunk.
 */
public abstract class MergeChunkToDb<P extends MergeChunkToDb.ChunkParams<T>, T, ID> extends DatabaseCommand<P, T, ID> {

    protected MergeChunkToDb(Context context, Class<T> dataClass, P params) {
        super(context, dataClass, params);
    }

    /**
     * Called once for each execution, so every chunk gets a merger bound to the DAO of that run.
     */
    protected abstract ContentMerger.Merger<?, T> createMerger(Dao<T, ID> dao);

    @Override
    protected Object onExecute(CommandContext context) {
        return fetchChanged(context);
    }

    /**
     * The unchecked cast holds only while the base execution returns a Result2; any other result
     * type fails with a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    protected CommandResult.Result2<T, ID> fetchChanged(CommandContext context) {
        return (CommandResult.Result2<T, ID>) super.onExecute(context);
    }

    @Override
    public CommandResult.Result2<T, ID> onExecute(Dao<T, ID> dao) throws SQLException {
        List<T> items = getParams().getItems();
        createMerger(dao).mergeList(items);
        // The count is the size of the chunk, not the number of rows the merger wrote; a chunk of
        // 50 items gives 50 either way.
        return new CommandResult.Result2<>(items.size());
    }

    public static class ChunkParams<T> {

        private final List<T> items;
        private final String account;

        public ChunkParams(List<T> items, String account) {
            this.items = items;
            this.account = account;
        }

        public List<T> getItems() {
            return items;
        }

        public String getAccount() {
            return account;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ChunkParams<?> that = (ChunkParams<?>) o;
            // The items list is compared with equals and must not be null, while a null account
            // equals only another null account.
            return items.equals(that.items) && (account != null ? account.equals(that.account) : that.account == null);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: a null account adds 0, so items with hash h and no account hash
            // to 31 * h.
            return 31 * items.hashCode() + (account != null ? account.hashCode() : 0);
        }
    }
}
