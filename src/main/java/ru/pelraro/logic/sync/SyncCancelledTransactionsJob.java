package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.logic.cmd.CancelAttachMoneyCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

/**
 * Sends the cancels of money transfers the user cancelled (stored as TO_CANCEL) to the server.
 * The job is done when every cancel went through; otherwise it runs again later.
 */
public class SyncCancelledTransactionsJob implements Job {

    @Override
    public boolean run(Context context) throws Exception {
        Object status = new CancelAttachMoneyCommand(context).execute(Arbiter.from(context)).get();
        return status instanceof CommandStatus.OK;
    }
}
