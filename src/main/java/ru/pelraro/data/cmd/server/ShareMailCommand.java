/*
 * Flattens the picked contacts with joinConnectData into one comma-separated string, posted as
 * "emails" together with "msg_type" and the account's email. The body of a successful answer is
 * not read: onPostExecuteRequest returns null, so OK carries no data. ShareSmsCommand uses the
 * same joinConnectData, so changing its format changes both requests.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.Authorization;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks the server to mail an invitation from the account to each picked contact's address.
 */
@Authorization(type = "TORNADO", factory = MailAuthorization.ApiInterfaceFactory.class)
@UrlPath(segments = {"api", "v1", "share", "email"})
public class ShareMailCommand extends BaseServerCommand<ShareMailCommand.Params, Void> {

    public ShareMailCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(NetworkCommand.Response response) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "emails")
        private final String emails;
        @Param(method = HttpMethod.POST, name = "msg_type")
        private final String messageType;

        public Params(MailboxContext mailboxContext, List<Contact> contacts, String messageType) {
            super(mailboxContext);
            // Joined once, when the params are built, so later changes to the contact list don't
            // reach the request.
            this.emails = joinConnectData(contacts);
            this.messageType = messageType;
        }
    }

    /**
     * The contacts' addresses (emails or phones), comma separated.
     */
    static String joinConnectData(List<Contact> contacts) {
        // Each contact adds its connect data in list order. Two contacts with "A" and "B" give
        // "A,B", and an empty list gives an empty string.
        List<String> data = new ArrayList<>();
        for (Contact contact : contacts) {
            data.add(contact.getConnectData());
        }
        return TextUtils.join(",", data);
    }
}
