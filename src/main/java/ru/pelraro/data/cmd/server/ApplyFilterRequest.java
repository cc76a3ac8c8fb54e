package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Applies a filter to the mails already in the mailbox: the server moves (and marks) the mails of
 * its senders. OK carries the senders the server could not process.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "filters", "apply"})
public class ApplyFilterRequest extends BaseServerCommand<FilterParams, List<String>> {

    public ApplyFilterRequest(Context context, FilterParams params) {
        super(context, params);
    }

    @Override
    protected List<String> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray unprocessed = new JSONObject(response.getResponseBody()).getJSONArray("unprocessed");
            List<String> senders = new ArrayList<>(unprocessed.length());
            for (int i = 0; i < unprocessed.length(); i++) {
                senders.add(unprocessed.getString(i));
            }
            return senders;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
