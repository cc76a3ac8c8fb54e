package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Deletes the folder on the server; a folder the server doesn't know (404) gives
 * ERROR_FOLDER_NOT_EXIST.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "folders", "remove"})
public class DeleteFolder extends BaseServerCommand<DeleteFolder.Params, Void> {

    public DeleteFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new TornadoResponseDelegate() {
            @Override
            public CommandStatus<?> onError(int status, NetworkCommand.Response response) {
                return status == 404 ? new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(getParams().folderId)
                        : super.onError(status, response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "id")
        private final Long folderId;

        public Params(MailboxContext mailboxContext, Long folderId) {
            super(mailboxContext);
            this.folderId = folderId;
        }
    }
}
