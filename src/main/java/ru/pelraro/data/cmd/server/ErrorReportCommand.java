/*
 * Sends an error report as a POST to api/v1/errors/report, with the three Params fields as its
 * form fields. No data is taken from the answer.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.reporter.ReportExtras;

/**
 * Sends an error report to the mail API: its kind, its message and what else is known about it.
 * No account is needed.
 */
@UrlPath(segments = {"api", "v1", "errors", "report"})
public class ErrorReportCommand extends BaseServerCommand<ErrorReportCommand.Params, Void> {

    public ErrorReportCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        // The answer body is never read, so the command's result is always null.
        return null;
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "type")
        private final String type;

        @Param(method = HttpMethod.POST, name = "message")
        private final String message;

        @Param(method = HttpMethod.POST, name = "extras")
        private final ReportExtras extras;

        /**
         * No argument is checked, so null values are stored as given.
         */
        public Params(String type, String message, ReportExtras extras) {
            this.type = type;
            this.message = message;
            this.extras = extras;
        }
    }
}
