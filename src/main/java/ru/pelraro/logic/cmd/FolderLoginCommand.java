/*
 * Logs into a folder through the account transport and, once the login reports success, drops the
 * stored last-modified record for that folder and account. The constructor adds the transport's
 * login command. onExecuteCommand then watches each finished step and adds the
 * DropLastModifiedCommand after a successful login. It turns the whole command into an error when
 * that drop does not touch exactly one record.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DropLastModifiedCommand;
import ru.pelraro.data.cmd.server.FolderLoginCommandImpl;
import ru.pelraro.data.cmd.server.FolderLoginCommandLegacyImpl;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AccountItemParams;

public class FolderLoginCommand extends AccountCommandBase {

    /**
     * Folder whose id keys the last-modified record dropped after a successful login.
     */
    private final FolderInfo loginSource;

    public FolderLoginCommand(Context context, MailboxContext mailboxContext, FolderInfo loginSource) {
        super(context, mailboxContext, FolderLoginCommandImpl.class, FolderLoginCommandLegacyImpl.class);
        this.loginSource = loginSource;
        addCommand(mailboxContext.getTransport().createFolderLoginCommand(context, mailboxContext, loginSource));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        final T result = super.onExecuteCommand(command, context);
        if ((command instanceof FolderLoginCommandLegacyImpl || command instanceof FolderLoginCommandImpl) && ServerStatusChecker.statusOK(result)) {
            AccountItemParams params =
                    new AccountItemParams<>(loginSource.getId(), getMailboxContext().getProfile().getLogin());
            addCommand(new DropLastModifiedCommand(getContext(), params));
        } else if (command instanceof DropLastModifiedCommand && result != null && ((CommandResult.Result2) result).getCount() != 1) {
            setResult(new CommandStatus.ERROR<>());
        }
        return result;
    }
}
