package ru.pelraro.data.cmd.server;

import org.json.JSONArray;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Params of a request about a filter of the mailbox: its senders (a JSON array), its folder and
 * whether it marks mails read.
 */
public class FilterParams extends ServerCommandEmailParams {

    // Value is taken from getSenders(): the senders as a JSON array
    @Param(method = HttpMethod.POST, name = "senders", useGetter = true)
    private final FilterParameters senders;

    @Param(method = HttpMethod.POST, name = "folder")
    private final long folder;

    @Param(method = HttpMethod.POST, name = "read")
    private final boolean read;

    public FilterParams(MailboxContext mailboxContext, FilterParameters parameters) {
        super(mailboxContext);
        this.senders = parameters;
        this.folder = parameters.getMoveFolderId();
        this.read = parameters.isMarkRead();
    }

    public String getSenders() {
        return new JSONArray(senders.getSenders()).toString();
    }
}
