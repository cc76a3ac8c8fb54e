/*
 * Sends the query as the GET parameter "query", along with the account's email from
 * ServerCommandEmailParams. The constructor builds the params itself, so callers pass only the
 * mailbox and the query. onPostExecuteRequest reads the answer's "emails" array into a list of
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
 * Asks the server for the email addresses of the account's address book that match the query; OK
 * carries them as a list of strings.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "ab", "search"})
public class SearchEmailsCommand extends BaseServerCommand<SearchEmailsCommand.Params, List<String>> {

    public SearchEmailsCommand(Context context, MailboxContext mailboxContext, String query) {
        super(context, new Params(mailboxContext, query));
    }

    @Override
    protected List<String> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A body that is not JSON or lacks "emails" throws JSONException, which is rethrown
            // below as PostExecuteException.
            JSONArray emails = new JSONObject(response.getResponseBody()).getJSONArray("emails");
            // Sized to the array. An empty "emails" array gives an empty list, which is still a
            // success.
            List<String> result = new ArrayList<>(emails.length());
            for (int i = 0; i < emails.length(); i++) {
                result.add(emails.getString(i));
            }
            return result;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "query")
        private final String query;

        public Params(MailboxContext mailboxContext, String query) {
            super(mailboxContext);
            this.query = query;
        }
    }
}
