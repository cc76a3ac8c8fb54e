package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Marks all mails of a folder on the server at once: those the app knew of when the folder was
 * last modified on the server (its last-modified time in seconds; 0 for all).
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "folders", "mark"})
public class MarkAllMessageCommand extends BaseServerCommand<MarkAllMessageCommand.Params, Void> {

    public MarkAllMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "folder")
        private final long folderId;

        @Param(method = HttpMethod.POST, name = "last_modified")
        private final long lastModified;

        @Param(method = HttpMethod.POST, name = "mark")
        private final String mark;

        private Params(MailboxContext mailboxContext, long folderId, long lastModified, String mark) {
            super(mailboxContext);
            this.folderId = folderId;
            this.lastModified = lastModified;
            this.mark = mark;
        }

        public static Params markSyncOperation(MailboxContext mailboxContext, long folderId, long lastModified,
                                               MarkSyncOperation operation) {
            // UNSET_UNREAD is the only folder-wide mark: the mails become read.
            return new Params(mailboxContext, folderId, lastModified, "read");
        }
    }
}
