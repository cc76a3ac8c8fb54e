package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks to change the account's phone to a new number, with the token of the confirmed old phone;
 * the server calls the new number and answers with the token of the change.
 */
@UrlPath(segments = {"api", "v1", "user", "phone", "change"})
public class ChangePhoneCommand extends AccountServerCommand<ChangePhoneCommand.Params, TokenSendResult> {

    public ChangePhoneCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected TokenSendResult onPostExecuteRequest(Response response) throws PostExecuteException {
        return TokenSendResult.from(response);
    }

    public static class Params extends DeleteAccountCommand.Params {

        @Param(method = HttpMethod.POST, name = "token")
        private final String token;

        @Param(method = HttpMethod.POST, name = "phone")
        private final String phone;

        public Params(MailboxContext mailboxContext, String token, String phone) {
            super(mailboxContext);
            this.token = token;
            this.phone = phone;
        }
    }
}
