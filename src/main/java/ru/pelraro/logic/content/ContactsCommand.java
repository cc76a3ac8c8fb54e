package ru.pelraro.logic.content;

/**
 * Something a mailbox may do only when all its requirements are met
 * ({@link MailboxContext#executeCommand}).
 */
public interface ContactsCommand<P> {

    Iterable<Requirement<P>> getRequirements();

    interface Requirement<P> {

        boolean isSatisfied(MailboxContext context, P... params);
    }
}
