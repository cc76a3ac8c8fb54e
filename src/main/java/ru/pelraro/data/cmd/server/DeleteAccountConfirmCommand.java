package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Confirms the deletion of the account with the token of the deletion and the code from the call.
 */
@UrlPath(segments = {"api", "v1", "user", "delete", "confirm"})
public class DeleteAccountConfirmCommand extends AccountServerCommand<DeleteAccountConfirmCommand.Params, EmptyResult> {

    public DeleteAccountConfirmCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected EmptyResult onPostExecuteRequest(Response response) throws PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends DeleteAccountCommand.Params {

        @Param(method = HttpMethod.POST, name = "token")
        private final String token;

        @Param(method = HttpMethod.POST, name = "code")
        private final String code;

        public Params(MailboxContext mailboxContext, String token, String code) {
            super(mailboxContext);
            this.token = token;
            this.code = code;
        }
    }
}
