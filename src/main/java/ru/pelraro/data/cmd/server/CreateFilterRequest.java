/*
 * Posts the @Param fields of FilterParams to the filters add path with the TORNADO token. The
 * reply body is not read, and the OK result carries null.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Adds a filter to the mailbox on the server.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "filters", "add"})
public class CreateFilterRequest extends BaseServerCommand<FilterParams, Void> {

    public CreateFilterRequest(Context context, FilterParams params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }
}
