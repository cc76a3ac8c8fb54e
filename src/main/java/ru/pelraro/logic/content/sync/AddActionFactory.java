/*
 * Builds the mail command that performs a sync action from its typed parameters within a mailbox
 * context.
 */
package ru.pelraro.logic.content.sync;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommand;

public interface AddActionFactory<P> {
    MailCommand<?, ?> create(Context context, MailboxContext mailboxContext, P params);
}
