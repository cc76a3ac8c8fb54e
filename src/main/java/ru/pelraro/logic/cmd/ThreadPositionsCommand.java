/*
 * Works out where message threads sit within a list of mail items and reports them together with
 * the folder's total count. The constructor requests the thread load and also adds a count of the
 * folder's messages, or of its representations when threads are enabled in settings. When that
 * count arrives, onExecuteCommand reads the threads and builds the positions.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.GetMessagesSizeInFolderDbCmd;
import ru.pelraro.data.cmd.database.GetRepresentationsSizeInFolderDbCmd;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.ThreadListResult;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class ThreadPositionsCommand<T extends MailItem<?>> extends MailCommandBase {

    /**
     * Thread list requested at construction and read only in buildPositions.
     */
    private final CommandObservable<List<MetaThread>> threadsFuture;
    private final List<T> items;

    public ThreadPositionsCommand(@NonNull Context context, String aLogin, long folderId, List<T> items) {
        threadsFuture = CommonDataManager.from(context).getStorage().loadThreads();
        this.items = items;
        if (ThreadPreferenceActivity.isThreadsEnabled(context)) {
            final GetRepresentationsSizeInFolderDbCmd.Params params = new GetRepresentationsSizeInFolderDbCmd.Params(aLogin, folderId);
            addCommand(new GetRepresentationsSizeInFolderDbCmd(context, params));
        } else {
            final GetMessagesSizeInFolderDbCmd.Params params = new GetMessagesSizeInFolderDbCmd.Params(aLogin, folderId);
            addCommand(new GetMessagesSizeInFolderDbCmd(context, params));
        }
    }

    @Override
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext context) {
        final R result = super.onExecuteCommand(command, context);
        if (command instanceof GetMessagesSizeInFolderDbCmd || command instanceof GetRepresentationsSizeInFolderDbCmd) {
            // Results of any other type leave the command's result unset.
            if (result instanceof CommandResult.Result2) {
                if (!((CommandResult.Result2) result).isFailed()) {

                    final ThreadListResult threadListResult =
                            buildPositions(((CommandResult.Result2) result).getCount());

                    setResult(new CommandStatus.OK<>(threadListResult));
                } else {
                    setResult(new CommandStatus.ERROR<>(((CommandResult.Result2) result).getError()));
                }
            }
        }
        return result;
    }

    @Override
    protected void onDone() {
        super.onDone();
    }

    private ThreadListResult buildPositions(int totalCount) {
        final List<MetaThread> threads = getThreads();
        final List<Integer> positions = new ArrayList<>(threads.size());
        int lastThreadPosition = 0;
        // The scan position is shared by all threads and never moves back
        for (MetaThread thread : threads) {
            // The break leaves the index on the matched item, so the next thread may match the
            // same item; once the scan reaches the end, every later thread is unmatched too.
            for (; lastThreadPosition < items.size(); ++lastThreadPosition) {
                if (items.get(lastThreadPosition).getMailMessageId().compareTo(thread.getLastMessageId()) <= 0) {
                    // Adding the number of threads already placed shifts the index past them, so a
                    // position counts both items and earlier threads. Example: items with ids 9, 7
                    // and 3 and a thread ending at 8 give position 1, just before item 7.
                    positions.add(positions.size() + lastThreadPosition);
                    break;
                }
            }
        }
        // Threads without a matching item are placed after all items
        final int needed = threads.size() - positions.size();
        // Example: with items 9, 7 and 3 and threads ending at 8 and 2, the second thread finds no
        // item at or below it and gets 3 + 1 = 4, for 5 entries in all.
        final int threadOffset = items.size() + positions.size();
        for (int i = 0; i < needed; ++i) {
            positions.add(threadOffset + i);
        }
        return new ThreadListResult(threads, positions, totalCount);
    }

    private List<MetaThread> getThreads() {
        try {
            // Any exception while reading the threads gives an empty list, so the result holds no
            // threads.
            return threadsFuture.get();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }
}
