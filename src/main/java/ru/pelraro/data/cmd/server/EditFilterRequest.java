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
 * Changes a stored filter of the mailbox (by its id) to the given senders, folder and mark-read
 * setting: OK carries the filter's id and the senders the server did not take (another filter has
 * them).
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "filters", "edit"})
public class EditFilterRequest extends BaseServerCommand<EditFilterRequest.Params, EditFilterRequest.Result> {

    public EditFilterRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response)
            throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getResponseBody());
            JSONArray unprocessed = body.getJSONArray("unprocessed");
            List<String> senders = new ArrayList<>(unprocessed.length());
            for (int i = 0; i < unprocessed.length(); i++) {
                senders.add(unprocessed.getString(i));
            }
            return new Result(senders, body.getString("id"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends FilterParams {

        @Param(method = HttpMethod.POST, name = "id")
        private final String id;

        public Params(MailboxContext mailboxContext, FilterParameters parameters, String id) {
            super(mailboxContext, parameters);
            this.id = id;
        }
    }

    public static class Result {

        private final List<String> unprocessed;
        private final String id;

        public Result(List<String> unprocessed, String id) {
            this.unprocessed = unprocessed;
            this.id = id;
        }

        public List<String> getUnprocessed() {
            return unprocessed;
        }

        public String getId() {
            return id;
        }
    }
}
