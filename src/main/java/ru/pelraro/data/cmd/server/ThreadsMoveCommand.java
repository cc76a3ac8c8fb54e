/*
 * Posts ThreadPostBaseParams' "ids" and "folders" to the move endpoint through the new API. The
 * answer's body is not read and OK carries null, so callers learn only the status.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.Authorization;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Moves threads of the mailbox to their target folders on the server.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "threads", "move"})
public class ThreadsMoveCommand extends BaseServerCommand<ThreadPostBaseParams, Void> {

    public ThreadsMoveCommand(Context context, ThreadPostBaseParams params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }
}
