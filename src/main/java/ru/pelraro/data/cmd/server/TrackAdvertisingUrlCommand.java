package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.NetworkCommand;

/**
 * Requests an ad's tracking link as it is, without following a redirect: the ad network counts
 * the request, and a redirect gives REDIRECT with the next link.
 */
public class TrackAdvertisingUrlCommand<R> extends GetServerRequest<TrackAdvertisingUrlCommand.Params, R> {

    public TrackAdvertisingUrlCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        return Uri.parse(getParams().url);
    }

    @Override
    protected R onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends BaseServerCommandParams {

        private final String url;

        public Params(MailboxContext mailboxContext, String url) {
            super(mailboxContext);
            this.url = url;
        }
    }
}
