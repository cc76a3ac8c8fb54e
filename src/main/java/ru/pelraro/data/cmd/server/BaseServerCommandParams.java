/*
 * Holds the mailbox a command acts on, and makes params equal when they have the same mailbox and
 * exactly the same class.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;

/**
 * Params of a command on one mailbox.
 */
public class BaseServerCommandParams {

    private final MailboxContext mailboxContext;

    public BaseServerCommandParams(MailboxContext mailboxContext) {
        this.mailboxContext = mailboxContext;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass() rather than instanceof, so a subclass instance never equals a base
        // instance even with the same mailbox. Two null mailboxes compare equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseServerCommandParams that = (BaseServerCommandParams) o;
        return mailboxContext != null ? mailboxContext.equals(that.mailboxContext) : that.mailboxContext == null;
    }

    @Override
    public int hashCode() {
        return mailboxContext != null ? mailboxContext.hashCode() : 0;
    }
}
