package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks the server to call a phone (again) for a request under way: the deletion of the account,
 * the check of its phone or the change to a new phone. Answers with the request's new token.
 */
@UrlPath(segments = {"api", "v1", "tokens", "send"})
public class TokensSendCommand extends AccountServerCommand<TokensSendCommand.Params, TokenSendResult> {

    public TokensSendCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected TokenSendResult onPostExecuteRequest(Response response) throws PostExecuteException {
        return TokenSendResult.from(response);
    }

    public enum Target {
        DELETE_ACCOUNT, CHECK_PHONE, CHANGE_PHONE
    }

    public static class Params extends ChangePhoneCommand.Params {

        // Value is taken from getTarget()
        @Param(method = HttpMethod.POST, name = "target", useGetter = true)
        private final Target target;

        public Params(MailboxContext mailboxContext, String token, Target target, String phone) {
            super(mailboxContext, token, phone);
            this.target = target;
        }

        public String getTarget() {
            return target.name().toLowerCase();
        }
    }
}
