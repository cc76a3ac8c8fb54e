package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Loads the filters of the mailbox (the email's rules) from the server; OK carries them, in the
 * server's order, each with its senders.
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
                filter.setDestFolder(item.getLong("folder"));
                filter.setMarkRead(item.optBoolean("read"));
                filter.setEnabled(item.optBoolean("enabled", true));
                filter.setOrderIndex(i);
                JSONArray senders = item.getJSONArray("from");
                filter.setConditions(senders.toString());
                List<FilterCondition> from = new ArrayList<>(senders.length());
                for (int j = 0; j < senders.length(); j++) {
                    from.add(new FilterCondition(filter, senders.getString(j)));
                }
                filter.setFrom(from);
                filters.add(filter);
            }
            return filters;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
