package ru.pelraro.arbiter;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Waits, up to a timeout, until the arbiter's threads are idle. The result is false when they were
 * still busy at the timeout.
 */
public class ArbiterWaitCommand extends MailCommand<Long, Boolean> {

    private final Arbiter arbiter;
    private final TimeUnit unit;

    public ArbiterWaitCommand(Arbiter arbiter, long timeout, TimeUnit unit) {
        super(timeout);
        this.arbiter = arbiter;
        this.unit = unit;
    }

    @Override
    protected Boolean onExecute(CommandContext context) {
        try {
            return arbiter.awaitIdle(getParams(), unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
