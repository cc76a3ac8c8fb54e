package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Tells the mail API that the application was started on this device (a POST with the device's
 * id), so the first start is counted once.
 */
@UrlPath(segments = {"api", "v1", "stat", "app_start"})
public class AppStartStatCommand extends BaseServerCommand<AppStartStatCommand.Params, Void> {

    public AppStartStatCommand(Context context) {
        super(context, new Params(PreferenceManager.getDefaultSharedPreferences(context).getString("udid_pref", "")));
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "udid")
        private final String udid;

        Params(String udid) {
            this.udid = udid;
        }
    }
}
