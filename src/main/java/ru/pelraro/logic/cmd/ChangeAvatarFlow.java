/*
 * Wraps one ChangeAvatarCommand, built from the mailbox context, the chosen file path and the
 * caller's progress callback, and inspects its result in onExecuteCommand. A successful change
 * queues two follow-up commands in this order. Once the flow has run, callers can read getError
 * together with isOK.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.data.cmd.server.AvatarCacheUpdateCommand;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.data.cmd.server.ServerStatusChecker;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.utils.Locator;

/**
 * Changes the avatar on the server. On success it queues an avatar reload for the current login
 * and marks the same file as the newest avatar. On an error carrying a ChangeAvatarError, it keeps that error.
 */
public class ChangeAvatarFlow extends ServerCommandBase {

    /**
     * Stays null on success, on a null result, and on errors whose data is not a
     * ChangeAvatarError.
     */
    private ChangeAvatarError avatarError;

    public ChangeAvatarFlow(Context context, MailboxContext mailboxContext, String avatarPath,
                            CommandCallback2<ChangeAvatarCommand.Progress> callback) {
        super(context, mailboxContext);
        ChangeAvatarCommand.Params params = new ChangeAvatarCommand.Params(mailboxContext, avatarPath);
        addCommand(new ChangeAvatarCommand(context, params, callback));
    }

    public ChangeAvatarError getError() {
        return avatarError;
    }

    /**
     * Reports the base class's success state rather than anything tracked here.
     */
    public boolean isOK() {
        return isSuccessful();
    }

    private void setAvatarError(ChangeAvatarError avatarError) {
        this.avatarError = avatarError;
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(MailCommand<?, T> command, CommandContext context) {
        Object result = super.onExecuteCommand(command, context);
        // A null result from the change command triggers neither a follow-up nor error capture.
        if (command instanceof ChangeAvatarCommand && result != null) {
            if (ServerStatusChecker.statusOK(result)) {
                String login = getMailboxContext().getProfile().getLogin();
                // Looks up the AvatarLoader through the Locator and builds an avatar command for
                // the profile's login.
                addCommand(Locator.from(getContext())
                        .locate(AvatarLoader.class).forLogin(login)
                        .build(getContext()));
                // Reads the path back from the executed command's params, so the cache entry
                // matches the uploaded file.
                String filePath = ((ChangeAvatarCommand.Params) ((ChangeAvatarCommand) command).getParams()).getFilePath();
                addCommand(new AvatarCacheUpdateCommand(filePath));
            } else if (result instanceof CommandStatus.ERROR) {
                Object resultError = ((CommandStatus.ERROR) result).getData();
                if (resultError instanceof ChangeAvatarError) {
                    setAvatarError((ChangeAvatarError) resultError);
                }
            }
        }
        return (T) result;
    }

}
