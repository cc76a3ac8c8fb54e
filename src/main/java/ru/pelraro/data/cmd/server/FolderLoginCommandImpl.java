/*
 * Opens a restricted folder by sending its id and password as POST fields to api/v1/folders/login
 * under TORNADO authorization. Params reads both values from a FolderInfo when it is built, and
 * the command keeps no data from the answer.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Opens a restricted folder of the mailbox on the server with its password.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "folders", "login"})
public class FolderLoginCommandImpl extends BaseServerCommand<FolderLoginCommandImpl.Params, Void> {

    public FolderLoginCommandImpl(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    // Gives the base command the id of the folder being opened, taken from the params.
    @Override
    protected Long getFolderId() {
        return getParams().folderId;
    }

    // The mailbox context goes to ServerCommandEmailParams before the two folder fields are read.
    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "folder")
        private final long folderId;

        @Param(method = HttpMethod.POST, name = "password")
        private final String password;

        public Params(MailboxContext mailboxContext, FolderInfo folder) {
            super(mailboxContext);
            this.folderId = folder.getId();
            // The password is the folder's access-restriction value, stored unchanged.
            this.password = folder.getAccessRestriction();
        }
    }
}
