package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;

import java.util.Arrays;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Deletes the filters of the ids on the server.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "filters", "remove"})
public class DeleteFilter extends BaseServerCommand<DeleteFilter.Params, Void> {

    public DeleteFilter(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        // Value is taken from getIds(): the ids as a JSON array
        @Param(method = HttpMethod.POST, name = "ids", useGetter = true)
        private final String[] ids;

        public Params(MailboxContext mailboxContext, String... ids) {
            super(mailboxContext);
            this.ids = ids;
        }

        public String getIds() {
            return new JSONArray(Arrays.asList(ids)).toString();
        }
    }
}
