package ru.pelraro.mailbox.cmd;

import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

/**
 * A command made of commands: runs its queued commands one after the other, each on the executor
 * it picks, waiting for each to end. After each one {@link #onExecuteCommand} may look at the result
 * and queue more commands or drop the rest. The result of the whole is what the subclass sets with
 * {@link #setResult}. Cancelling it cancels the running command and skips the rest.
 */
public class MailCommandBase extends MailCommand<Object, Object> {

    private final LinkedList<MailCommand<?, ?>> commands = new LinkedList<>();
    private CommandObservable<?> running;

    public MailCommandBase() {
        super(null);
    }

    public synchronized void addCommand(MailCommand<?, ?> command) {
        commands.add(command);
    }

    public synchronized void addCommandAtFront(MailCommand<?, ?> command) {
        commands.addFirst(command);
    }

    public synchronized void removeAllCommands() {
        commands.clear();
    }

    protected synchronized boolean hasMoreCommands() {
        return !commands.isEmpty();
    }

    private synchronized MailCommand<?, ?> nextCommand() {
        return isCancelled() ? null : commands.poll();
    }

    @Override
    protected Object onExecute(CommandContext context) {
        MailCommand<?, ?> command;
        while ((command = nextCommand()) != null) {
            onExecuteCommand(command, context);
        }
        if (!isCancelled()) {
            onExecutionComplete();
        }
        return getResult();
    }

    /**
     * Runs one queued command and gives back its result: null when it was cancelled. An exception
     * of the command ends the whole.
     */
    @Nullable
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        CommandObservable<T> observable = command.execute(context);
        synchronized (this) {
            running = observable;
        }
        if (isCancelled()) {
            // Cancelled while the command was being started: onCancelled did not see it.
            observable.cancel(true);
        }
        try {
            return observable.get();
        } catch (CancellationException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            command.cancel();
            return null;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } finally {
            synchronized (this) {
                running = null;
            }
        }
    }

    /**
     * Called after the last queued command has run, unless cancelled.
     */
    protected void onExecutionComplete() {
    }

    @Override
    protected void onCancelled() {
        CommandObservable<?> current;
        synchronized (this) {
            current = running;
        }
        if (current != null) {
            current.cancel(true);
        }
    }
}
