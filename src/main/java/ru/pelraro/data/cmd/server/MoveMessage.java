/*
 * Sends a POST moving several messages to one folder, with the ids joined by commas; the answer
 * body is not read. Params keeps its own copy of the id array, so callers can later ask which
 * messages the move covered.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Moves messages of the mailbox to a folder on the server.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "move"})
public class MoveMessage extends BaseServerCommand<MoveMessage.Params, Void> {

    public MoveMessage(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        private final String[] idsToMove;

        @Param(method = HttpMethod.POST, name = "ids")
        private final String ids;

        @Param(method = HttpMethod.POST, name = "folder")
        private final String folderId;

        public Params(MailboxContext mailboxContext, String folderId, String[] idsToMove) {
            super(mailboxContext);
            // Copying stops later changes to the caller's array from altering getIdsToMove; a null
            // array throws here.
            this.idsToMove = Arrays.copyOf(idsToMove, idsToMove.length);
            // Joined from the same array at construction, so ids and idsToMove hold the same ids:
            // {"7", "9"} is sent as 7,9.
            this.ids = TextUtils.join(",", idsToMove);
            this.folderId = folderId;
        }

        public String[] getIdsToMove() {
            // Another copy, so callers cannot change the stored ids.
            return Arrays.copyOf(idsToMove, idsToMove.length);
        }
    }
}
