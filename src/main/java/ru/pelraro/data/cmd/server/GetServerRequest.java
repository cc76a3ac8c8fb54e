package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

/**
 * A server request sent as a GET whose query the command builds itself in onPrepareUrl.
 */
public abstract class GetServerRequest<P, R> extends BaseServerCommand<P, R> {

    public GetServerRequest(Context context, P params) {
        super(context, params);
    }

    @Override
    protected abstract Uri onPrepareUrl(Uri.Builder builder) throws BadSessionException;

    @Override
    protected String getPostBody() {
        return null;
    }
}
