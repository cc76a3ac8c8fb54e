package ru.pelraro.logic.cmd;

import java.util.concurrent.CountDownLatch;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Holds its executor until {@link #release()} is called, so commands submitted after it wait for
 * what the caller waits for.
 */
public class BlockingCommand extends MailCommand<Void, Void> {

    private final CountDownLatch released = new CountDownLatch(1);

    public BlockingCommand() {
        super(null);
    }

    public void release() {
        released.countDown();
    }

    @Override
    protected Void onExecute(CommandContext context) {
        try {
            released.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        release();
    }
}
