package ru.pelraro.logic.helpers;

import ru.pelraro.logic.content.MailboxContext;

/**
 * The helpers (hints, plates) of the accounts, kept in step with the server.
 */
public interface HelpersRepository {

    void sync(MailboxContext mailboxContext);
}
