/*
 * Sends a POST that applies one mark to a set of threads; success needs only a good status,
 * because the answer body is ignored. MarkMessageCommand reuses this class and its Params under
 * the message path.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Marks threads of the mailbox (read, unread, flagged, unflagged) on the server.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "threads", "mark"})
public class MarkThreadCommand extends BaseServerCommand<MarkThreadCommand.Params, Void> {

    public MarkThreadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "ids")
        private final String ids;

        @Param(method = HttpMethod.POST, name = "mark")
        private final String mark;

        public Params(MailboxContext mailboxContext, String[] threadIds, MarkOperation operation) {
            super(mailboxContext);
            // The ids travel as one comma-joined text, so {"12", "34"} is sent as 12,34.
            this.ids = TextUtils.join(",", threadIds);
            // The mark is the operation's getNameForLogger() text, so changing that text changes
            // what the server receives.
            this.mark = operation.getNameForLogger();
        }
    }
}
