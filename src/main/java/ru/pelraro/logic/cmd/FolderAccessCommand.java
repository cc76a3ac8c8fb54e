package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.AuthorizedCommand;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.FolderRequest;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Opens a restricted folder with the password of the request, with session commands: the result
 * is the status of the login (FOLDER_ACCESS_DENIED for a wrong password, NO_AUTH without a
 * session).
 */
public class FolderAccessCommand extends AuthorizedCommand {

    public FolderAccessCommand(Context context, MailboxContext mailboxContext, FolderRequest request) {
        super(context, mailboxContext);
        addCommand(new FolderLoginCommand(context, mailboxContext,
                new FolderInfo(request.getFolderId(), request.getPassword())));
    }
}
