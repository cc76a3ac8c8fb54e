/*
 * Fetches the account's settings over the TORNADO authorization and parses the JSON reply into an
 * immutable Settings holder, which keeps only the meta_threads flag.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Loads the account's settings kept on the server; OK carries them.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "user", "settings"})
public class UserSettingsCommand extends BaseServerCommand<ServerCommandEmailParams, UserSettingsCommand.Settings> {

    public UserSettingsCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected Settings onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // optBoolean gives false when meta_threads is missing or cannot be read as a boolean;
            // a body that is not a JSON object throws JSONException, which is rethrown as
            // PostExecuteException.
            return new Settings(new JSONObject(response.getResponseBody()).optBoolean("meta_threads"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Settings {

        private final boolean metaThreadsEnabled;

        public Settings(boolean metaThreadsEnabled) {
            this.metaThreadsEnabled = metaThreadsEnabled;
        }

        public boolean isMetaThreadsEnabled() {
            return metaThreadsEnabled;
        }
    }
}
