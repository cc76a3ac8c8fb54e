/*
 * Sends the same folder and password params as FolderLoginCommandImpl, but to cgi-bin/folder_login
 * under LEGACY authorization. It does not override getFolderId, unlike that command.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Opens a restricted folder of the mailbox with its password through the older API.
 */
@Authorization(type = "LEGACY", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"cgi-bin", "folder_login"})
public class FolderLoginCommandLegacyImpl extends BaseServerCommand<FolderLoginCommandImpl.Params, Void> {

    public FolderLoginCommandLegacyImpl(Context context, FolderLoginCommandImpl.Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }
}
