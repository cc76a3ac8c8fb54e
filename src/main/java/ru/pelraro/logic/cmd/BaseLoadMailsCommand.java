package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import ru.pelraro.data.cmd.server.GetMailListRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Loads a page of a folder's mails through the mail list command a subclass makes
 * ({@link #createLoadCommand}) and stores them, as {@link CheckNewCommand} does.
 */
public abstract class BaseLoadMailsCommand extends LoadMailsCommand<Long, MailMessage, GetMailListRequest> {

    final Context context;

    /**
     * @param updateFolders whether the folders are to be reloaded after the load where
     *                      {@link #shouldUpdateFolders} agrees; the only load of these sources (the
     *                      prefetch's) turns both off, so no reload is made here
     */
    BaseLoadMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator, boolean updateFolders) {
        super(context, params, requestInitiator);
        this.context = context;
    }

    /**
     * The command that asks the server for the page: a mail list request or one of its kind.
     */
    abstract MailCommand<?, ?> createLoadCommand(LoadMailsParams<Long> params, RequestInitiator requestInitiator);

    abstract boolean shouldUpdateFolders(List<FolderEntity<String>> folderEntities, MailBoxFolder currentFolder, int selectedMailPosition);

    @Override
    @SuppressWarnings("unchecked")
    protected GetMailListRequest createRequest() {
        return (GetMailListRequest) createLoadCommand((LoadMailsParams<Long>) getParams(), getInitiator());
    }

    @Override
    protected long getFolderId() {
        return (Long) getParams().getContainerId();
    }
}
