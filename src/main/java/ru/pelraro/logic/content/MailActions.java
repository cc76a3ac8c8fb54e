package ru.pelraro.logic.content;

/**
 * Edits mails of the current mailbox: each call gives a new editor over the given message ids.
 */
public interface MailActions {

    CommandBuilder<? extends CommandBuilder<?>> edit(String[] messageIds);
}
