package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.NetworkCommand;

/**
 * Requests an ad's tracking URL as it is, without following redirects: a redirect gives REDIRECT
 * to its location, an OK answer OK with the URL itself.
 */
public class TrackAdvertisingUrlCommand<P extends TrackAdvertisingUrlCommand.Params> extends BaseServerCommand<P, String> {

    public TrackAdvertisingUrlCommand(Context context, P params) {
        super(context, params);
    }

    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        return Uri.parse(getParams().getUrl());
    }

    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response) {
        return getParams().getUrl();
    }

    public static class Params extends BaseServerCommandParams {

        private final String url;

        public Params(MailboxContext mailboxContext, String url) {
            super(mailboxContext);
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
