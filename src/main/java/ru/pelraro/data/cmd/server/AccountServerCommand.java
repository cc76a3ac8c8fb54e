package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.Authorization;

/**
 * A request of the account API (the new API with the mail session token). A refused request names
 * its cause in the answer's "error": "ATTEMPTS_EXCEEDED" (too many wrong codes; "attempts" says how
 * many) gives ATTEMPTS_EXCEEDED, any other an {@link AccountServerError} with the answer's
 * "description" and "code".
 */
@Authorization(type = "TORNADO_MPOP", factory = MailAuthorization.ApiInterfaceFactory.class)
public abstract class AccountServerCommand<P, R> extends BaseServerCommand<P, R> {

    public AccountServerCommand(Context context, P params) {
        super(context, params);
    }

    /**
     * The answer's body as JSON.
     */
    protected static JSONObject readJson(Response response) throws PostExecuteException {
        try {
            return new JSONObject(response.getResponseBody());
        } catch (JSONException | NullPointerException e) {
            throw new PostExecuteException(e);
        }
    }

    @Override
    protected Delegate getCustomDelegate() {
        return new AccountResponseDelegate();
    }

    private class AccountResponseDelegate extends TornadoResponseDelegate {

        @Override
        public CommandStatus<?> onError(int status, Response response) {
            JSONObject body;
            try {
                body = readJson(response);
            } catch (PostExecuteException e) {
                return super.onError(status, response);
            }
            String error = body.optString("error", null);
            if (error == null) {
                return super.onError(status, response);
            }
            if ("ATTEMPTS_EXCEEDED".equals(error)) {
                return new MailCommandStatus.ATTEMPTS_EXCEEDED(body.optInt("attempts"));
            }
            return new AccountServerError(body.optString("description", error), body.optInt("code", status));
        }
    }
}
