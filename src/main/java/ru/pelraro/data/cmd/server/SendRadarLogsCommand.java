package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Uploads the application's latest log lines to the mail API's radar (a POST), where the
 * configuration asks for them.
 */
@UrlPath(segments = {"api", "v1", "radar", "logs"})
public class SendRadarLogsCommand extends BaseServerCommand<SendRadarLogsCommand.Params, Void> {

    public SendRadarLogsCommand(Context context, String logs) {
        super(context, new Params(logs));
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "logs")
        private final String logs;

        Params(String logs) {
            this.logs = logs;
        }
    }
}
