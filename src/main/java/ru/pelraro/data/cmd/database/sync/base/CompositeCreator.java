package ru.pelraro.data.cmd.database.sync.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import kotlin.Pair;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.cmd.sync.pending.SyncCommand;
import ru.pelraro.logic.content.sync.SyncActionFilter;
import ru.pelraro.logic.content.sync.SyncTypeDescriptor;

/**
 * Turns the pending sync actions of one kind, oldest first, into the commands that send them.
 * Each action is offered with its sync-info row to the current collector; one that refuses it
 * gives its command and a new collector takes the action: the batch collector for an undone
 * action, else the kind's own collector.
 */
public class CompositeCreator {

    private final Context context;

    public CompositeCreator(Context context) {
        this.context = context;
    }

    /**
     * @return the number of actions collected and the commands, in the order of the actions
     */
    public <P> Pair<Integer, Queue<SyncCommand>> create(List<PendingSyncAction> actions,
            SyncTypeDescriptor<P> descriptor) throws SQLException {
        Dao<P, Integer> dao = MailContentProvider.getDao(context, descriptor.getClazz());
        Queue<SyncCommand> commands = new ArrayDeque<>();
        SyncActionFilter<P> collector = null;
        int collected = 0;
        for (PendingSyncAction action : actions) {
            P syncInfo = dao.queryBuilder().where().eq(descriptor.getIdColumn(), action.getSyncInfoId()).queryForFirst();
            if (collector == null || !collector.matches(action, syncInfo)) {
                addCommand(commands, collector);
                collector = action.isStatusUndo() ? descriptor.newCollector() : descriptor.createCollector();
                collector.matches(action, syncInfo);
            }
            collected++;
        }
        addCommand(commands, collector);
        return new Pair<>(collected, commands);
    }

    private static void addCommand(Queue<SyncCommand> commands, SyncActionFilter<?> collector) {
        if (collector != null && collector.getCommand() != null) {
            commands.add(collector.getCommand());
        }
    }
}
