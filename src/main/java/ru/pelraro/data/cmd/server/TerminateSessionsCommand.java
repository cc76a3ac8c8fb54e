/*
 * Posts to the terminate endpoint with DeleteAccountCommand's params and AccountServerCommand's
 * request handling. It has no Authorization of its own, so its API is whatever its superclasses
 * declare, or the legacy one if none does.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.UrlPath;

/**
 * Ends every session of the account on the server, this one included.
 */
@UrlPath(segments = {"api", "v1", "user", "sessions", "terminate"})
public class TerminateSessionsCommand extends AccountServerCommand<TerminateSessionsCommand.Params, EmptyResult> {

    public TerminateSessionsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected EmptyResult onPostExecuteRequest(Response response) {
        // The body is not read: any OK answer becomes an empty result.
        return new EmptyResult();
    }

    // Adds nothing, so the request carries the same fields as an account deletion.
    public static class Params extends DeleteAccountCommand.Params {
        public Params(MailboxContext mailboxContext) {
            super(mailboxContext);
        }
    }
}
