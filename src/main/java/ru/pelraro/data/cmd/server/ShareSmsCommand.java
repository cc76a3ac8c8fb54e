/*
 * Works like ShareMailCommand, but the joined connect data is posted as "phones" rather than
 * "emails", next to "msg_type" and the account's email. The joining is
 * ShareMailCommand.joinConnectData, and the body of a successful answer is ignored.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks the server to send an invitation text message from the account to each picked contact's
 * phone.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "share", "sms"})
public class ShareSmsCommand extends BaseServerCommand<ShareSmsCommand.Params, Void> {

    public ShareSmsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        // The body is not read, so OK carries null.
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "phones")
        private final String phones;
        @Param(method = HttpMethod.POST, name = "msg_type")
        private final String messageType;

        public Params(MailboxContext mailboxContext, List<Contact> contacts, String messageType) {
            super(mailboxContext);
            // Contacts are not filtered here: each contact's connect data is joined as it is, so
            // the caller must pass contacts whose connect data are phones.
            this.phones = ShareMailCommand.joinConnectData(contacts);
            this.messageType = messageType;
        }
    }
}
