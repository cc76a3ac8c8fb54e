package mailserver;

import org.json.JSONObject;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Message;

/**
 * The marks of single mails on the mail server stand-in: read, unread, flagged or not, as the
 * app's offline sync sends the marks made on the device.
 */
final class MarkEndpoints {

    private MarkEndpoints() {
    }

    static void register(MailServer server) {
        server.session("/api/v1/messages/mark", MarkEndpoints::markMessages);
    }

    private static Object markMessages(Request r) throws Failure {
        String mark = r.required("mark");
        for (String id : r.required("ids").split(",")) {
            Message message = r.account.messages.get(id);
            if (message == null) {
                throw new Failure(404, "no such message");
            }
            switch (mark) {
                case "read": message.unread = false; break;
                case "unread": message.unread = true; break;
                case "flag": message.flagged = true; break;
                case "unflag": message.flagged = false; break;
                default: throw new Failure(400, "unknown mark " + mark);
            }
        }
        return new JSONObject();
    }
}
