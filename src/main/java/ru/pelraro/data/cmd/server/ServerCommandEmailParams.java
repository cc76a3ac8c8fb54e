package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * Params of a request about one mailbox that names its account's email in the query.
 */
public class ServerCommandEmailParams extends BaseServerCommandParams {

    // Value is taken from getEmail()
    @Param(method = HttpMethod.GET, name = "email", useGetter = true)
    private String email;

    public ServerCommandEmailParams(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    public String getEmail() {
        return getMailboxContext().getProfile().getLogin();
    }
}
