/*
 * Deletes every recorded push-filter action whose _id is at or below a commit id, so those actions
 * can no longer be rolled back; the result is the number of rows removed.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

public class CommitPushFiltersDbCommand extends DatabaseCommand<Long, PushFilterActionEntity, Integer> {
    public CommitPushFiltersDbCommand(Context context, Long id) {
        super(context, PushFilterActionEntity.class, id);
    }

    // Удаляем все старые события
    @Override
    public CommandResult.Result2<PushFilterActionEntity, Integer> request(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        DeleteBuilder<PushFilterActionEntity, Integer> builder = dao.deleteBuilder();
        // le is less-than-or-equal: with commit id 5, actions 1 through 5 are deleted and action 6
        // stays.
        builder.where().le("_id", getCommitId());
        return new CommandResult.Result2<>(builder.delete());
    }

    private Long getCommitId() {
        return getParams();
    }
}
