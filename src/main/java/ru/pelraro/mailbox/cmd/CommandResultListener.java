package ru.pelraro.mailbox.cmd;

/**
 * Gets the result of each command of a batch as soon as that command has run.
 */
public interface CommandResultListener {
    <T> void onResult(MailCommand<?, T> command, T result);
}
