/*
 * Sends a POST that switches the meta-thread setting for the mailbox's user; only the status
 * matters, because the answer body is not read.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Turns the meta threads of the mailbox on or off in the user's settings on the server.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "user", "settings", "edit"})
public class MetaThreadOptionRequest extends BaseServerCommand<MetaThreadOptionRequest.Params, Void> {

    public MetaThreadOptionRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * The desired state: true turns the setting on, false turns it off.
         */
        @Param(method = HttpMethod.POST, name = "meta_threads")
        private final boolean enabled;

        public Params(MailboxContext mailboxContext, boolean enabled) {
            super(mailboxContext);
            this.enabled = enabled;
        }
    }
}
