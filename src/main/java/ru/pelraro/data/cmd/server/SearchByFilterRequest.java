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
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Looks for the mails of the mailbox that a filter would take, one page a request: OK carries the
 * ids of the page's mails and the token of the next page (null after the last one).
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "messages", "search_by_filter"})
public class SearchByFilterRequest extends BaseServerCommand<SearchByFilterRequest.Params, SearchByFilterRequest.Result> {

    public SearchByFilterRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getResponseBody());
            JSONArray messages = body.getJSONArray("messages");
            List<String> ids = new ArrayList<>(messages.length());
            for (int i = 0; i < messages.length(); i++) {
                ids.add(messages.getString(i));
            }
            return new Result(ids, body.isNull("next") ? null : body.getString("next"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends FilterParams {

        @Param(method = HttpMethod.GET, name = "token")
        private final String token;

        public Params(MailboxContext mailboxContext, FilterParameters parameters, String token) {
            super(mailboxContext, parameters);
            this.token = token;
        }
    }

    public static class Result {

        private final List<String> ids;
        private final String nextToken;

        public Result(List<String> ids, String nextToken) {
            this.ids = ids;
            this.nextToken = nextToken;
        }

        public List<String> getIds() {
            return ids;
        }

        public String getNextToken() {
            return nextToken;
        }
    }
}
