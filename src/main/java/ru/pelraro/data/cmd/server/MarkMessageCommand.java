package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;

/**
 * Marks single mails of the mailbox (read, unread, flagged, unflagged) on the server: the request
 * of {@link MarkThreadCommand} with mail ids.
 */
@UrlPath(segments = {"api", "v1", "messages", "mark"})
public class MarkMessageCommand extends MarkThreadCommand {

    public MarkMessageCommand(Context context, Params params) {
        super(context, params);
    }
}
