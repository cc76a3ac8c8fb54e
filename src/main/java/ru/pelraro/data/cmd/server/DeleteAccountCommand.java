package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks the server to delete the account: it answers with the token of the deletion and calls the
 * account's phone, whose number's last digits are the code that confirms it.
 */
@UrlPath(segments = {"api", "v1", "user", "delete"})
public class DeleteAccountCommand extends AccountServerCommand<DeleteAccountCommand.Params, TokenSendResult> {

    public DeleteAccountCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected TokenSendResult onPostExecuteRequest(Response response) throws PostExecuteException {
        return TokenSendResult.from(response);
    }

    public static class Params extends BaseServerCommandParams {

        // Value is taken from getEmail()
        @Param(method = HttpMethod.POST, name = "email", useGetter = true)
        private String email;

        public Params(MailboxContext mailboxContext) {
            super(mailboxContext);
        }

        public String getEmail() {
            return getMailboxContext().getProfile().getLogin();
        }
    }
}
