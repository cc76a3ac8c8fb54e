/*
 * Creates a folder by sending its name as a POST form field to the folders add path with the
 * TORNADO token. It then reads the new folder's numeric id from the JSON reply.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Creates a folder of the name on the server; OK carries the new folder's id.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "folders", "add"})
public class CreateFolder extends BaseServerCommand<CreateFolder.Params, Long> {

    public CreateFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Long onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // getLong accepts a number or a numeric string under "id". Anything else, or a missing
            // key, throws JSONException, which becomes a PostExecuteException.
            return new JSONObject(response.getResponseBody()).getLong("id");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * As a POST param, a non-null name makes the request a POST. For example, the name "Work"
         * is sent as the body name=Work.
         */
        @Param(method = HttpMethod.POST, name = "name")
        private final String name;

        public Params(MailboxContext mailboxContext, String name) {
            super(mailboxContext);
            this.name = name;
        }
    }
}
