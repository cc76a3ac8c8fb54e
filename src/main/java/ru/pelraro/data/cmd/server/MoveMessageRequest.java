/*
 * Sends a POST moving one message to a folder, using the same path as MoveMessage but a single id
 * parameter; the answer body is not read. Params may also carry a source folder, set after
 * construction by fromFolder.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Moves a message of the mailbox to a folder on the server.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "move"})
public class MoveMessageRequest extends BaseServerCommand<MoveMessageRequest.Params, Void> {

    public MoveMessageRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "id")
        private final String messageId;

        @Param(method = HttpMethod.POST, name = "folder")
        private final String folderId;

        /**
         * Not final, and null until fromFolder sets it.
         */
        @Param(method = HttpMethod.POST, name = "from_folder")
        private String fromFolderId;

        public Params(MailboxContext mailboxContext, String messageId, String folderId) {
            super(mailboxContext);
            this.messageId = messageId;
            this.folderId = folderId;
        }

        /**
         * The move of all the mails of the folder (with no mail id).
         */
        public Params fromFolder(String fromFolderId) {
            this.fromFolderId = fromFolderId;
            // Returns the same Params so the call chains on the constructor, as in new
            // Params(context, id, target).fromFolder(source).
            return this;
        }

        /**
         * The getters let callers read back the message and target folder after the request.
         */
        public String getMessageId() {
            return messageId;
        }

        public String getFolderId() {
            return folderId;
        }
    }
}
