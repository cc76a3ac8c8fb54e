/*
 * Reads the user settings from the server and copies their meta-thread flag into local storage.
 * The constructor queues the settings request wrapped by ServerCommandBase.wrap. When a
 * ServerCommandBase child finishes with OK, onExecuteCommand queues
 * SyncLocalMetaThreadOptionCommand with the flag and makes the settings status this command's
 * result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerCommandEmailParams;
import ru.pelraro.data.cmd.server.UserSettingsCommand;
import ru.pelraro.logic.cmd.metathreads.SyncLocalMetaThreadOptionCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MailCommandBase;

public class ThreadOptionSyncCommand extends MailCommandBase{

    private final Context context;
    /**
     * Login taken at construction and passed to the local option update.
     */
    private final String login;

    public ThreadOptionSyncCommand(@NonNull Context context, @NonNull MailboxContext mailboxContext) {
        this.login = mailboxContext.getProfile().getLogin();
        this.context = context;
        addServerCommand(mailboxContext);
    }

    private void addServerCommand(@NonNull MailboxContext mailboxContext) {
        UserSettingsCommand command = new UserSettingsCommand(context, new ServerCommandEmailParams(mailboxContext));
        addCommand(ServerCommandBase.wrap(context, mailboxContext, command));
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    protected <R> R onExecuteCommand(MailCommand<?, R> command, CommandContext cmdContext) {
        R result = super.onExecuteCommand(command, cmdContext);
        // The check is on ServerCommandBase because the queued command is the wrapper, not
        // UserSettingsCommand itself; the cast assumes the OK data is Settings.
        if (command instanceof ServerCommandBase && command.getResult() instanceof CommandStatus.OK) {
            CommandStatus.OK<UserSettingsCommand.Settings> okResult = (CommandStatus.OK<UserSettingsCommand.Settings>) command.getResult();
            UserSettingsCommand.Settings data = okResult.getData();
            addMetaThreadOptionCommand(this.login, data.isMetaThreadsEnabled());
            // A failed request sets no result here and queues no local update.
            setResult(okResult);
        }
        return result;
    }

    private void addMetaThreadOptionCommand(String login, boolean supported) {
        addCommand(new SyncLocalMetaThreadOptionCommand(context, new SyncLocalMetaThreadOptionCommand.Params(login, supported)));
    }
}
