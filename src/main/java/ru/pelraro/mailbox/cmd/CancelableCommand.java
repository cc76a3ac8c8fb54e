package ru.pelraro.mailbox.cmd;

/**
 * Something started that can be stopped: a command, or the observable of a running one.
 */
public interface CancelableCommand {
    void cancel();
}
