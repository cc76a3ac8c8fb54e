package ru.pelraro.logic.cmd.prefetch;

import ru.pelraro.mailbox.cmd.MailCommandBase;

/**
 * A command that loads the bodies of a mailbox's mails ahead, as a prefetcher runs it.
 */
public abstract class PrefetchCommand extends MailCommandBase {
}
