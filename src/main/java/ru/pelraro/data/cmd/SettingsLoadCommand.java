package ru.pelraro.data.cmd;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Holds for the undo delay of the settings (milliseconds): the time an edit can still be undone.
 * Cancelling it ends the wait at once.
 */
public class SettingsLoadCommand extends MailCommand<Long, Boolean> {

    private final CountDownLatch cancelled = new CountDownLatch(1);

    public SettingsLoadCommand(long undoDelay) {
        super(undoDelay);
    }

    /**
     * True when the whole delay passed, false when it was cut short.
     */
    @Override
    protected Boolean onExecute(CommandContext context) {
        try {
            return !cancelled.await(getParams(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        cancelled.countDown();
    }
}
