package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Loads the mail filters of the account from the server; OK carries them in the server's order,
 * each with its destination folder id, flags and conditions (kept as the server's JSON text).
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "filters"})
public class EmailServerCommand extends BaseServerCommand<ServerCommandEmailParams, List<Filter>> {

    public EmailServerCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected List<Filter> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray items = new JSONObject(response.getResponseBody()).getJSONArray("filters");
            List<Filter> filters = new ArrayList<>(items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Filter filter = new Filter();
                filter.setId(item.getInt("id"));
                filter.setAccountName(getLogin());
                filter.setDestFolder(item.optLong("dest_folder"));
                filter.setMarkRead(item.optBoolean("mark_read"));
                filter.setEnabled(item.optBoolean("enabled", true));
                JSONArray conditions = item.optJSONArray("conditions");
                filter.setConditions(conditions != null ? conditions.toString() : null);
                filter.setOrderIndex(i);
                filters.add(filter);
            }
            return filters;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
