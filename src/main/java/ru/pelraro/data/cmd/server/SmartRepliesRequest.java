/*
 * Sends the mail's id as the GET parameter "id", with the account's email from
 * ServerCommandEmailParams. onPostExecuteRequest reads the answer's "replies" array into a list of
 * strings in the server's order.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks the server for the short answers it suggests for a mail; OK carries them. The body is
 * {"replies": [text, ...]}.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "smart_replies"})
public class SmartRepliesRequest extends BaseServerCommand<SmartRepliesRequest.Params, List<String>> {

    public SmartRepliesRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected List<String> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A body that is not JSON or lacks "replies" throws JSONException, which is rethrown
            // below as PostExecuteException.
            JSONArray replies = new JSONObject(response.getResponseBody()).getJSONArray("replies");
            List<String> result = new ArrayList<>();
            // {"replies": ["Yes", "No"]} gives ["Yes", "No"]. An empty array gives an empty list,
            // which is still OK.
            for (int i = 0; i < replies.length(); i++) {
                result.add(replies.getString(i));
            }
            return result;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String messageId;

        public Params(MailboxContext mailboxContext, String messageId) {
            super(mailboxContext);
            this.messageId = messageId;
        }
    }
}
