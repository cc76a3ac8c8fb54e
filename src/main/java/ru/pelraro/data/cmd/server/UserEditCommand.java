package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Changes settings of the account's user on the server: the changed fields go as one JSON object.
 * {@link UserEditCommandFactory} makes one for each kind of change.
 */
@UrlPath(segments = {"api", "v1", "user", "edit"})
public class UserEditCommand extends AccountServerCommand<UserEditCommand.Params, EmptyResult> {

    public UserEditCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected EmptyResult onPostExecuteRequest(Response response) {
        return new EmptyResult();
    }

    public static class Params extends DeleteAccountCommand.Params {

        // Value is taken from getData()
        @Param(method = HttpMethod.POST, name = "data", useGetter = true)
        private final JSONObject data;

        public Params(MailboxContext mailboxContext, JSONObject data) {
            super(mailboxContext);
            this.data = data;
        }

        public String getData() {
            return data.toString();
        }
    }
}
