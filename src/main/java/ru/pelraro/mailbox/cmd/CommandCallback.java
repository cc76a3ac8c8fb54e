package ru.pelraro.mailbox.cmd;

/**
 * Told when a submitted command has finished; it reads the outcome from the command itself
 * ({@link MailCommand#getResult()}, {@link MailCommand#isCancelled()}).
 */
public interface CommandCallback {
    void onCommandCompleted(MailCommand command);
}
