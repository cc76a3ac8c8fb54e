package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Message;

/**
 * The smart replies of the mail server stand-in: the short answers suggested for a mail of the
 * account, yes-or-no answers for a mail that asks something, thanks for one that tells something.
 */
final class SmartReplyEndpoints {

    private SmartReplyEndpoints() {
    }

    static void register(MailServer server) {
        server.session("/api/v1/messages/smart_replies", SmartReplyEndpoints::smartReplies);
    }

    private static Object smartReplies(Request r) throws Failure, JSONException {
        Message message = r.account.messages.get(r.required("id"));
        if (message == null) {
            throw new Failure(404, "no such message");
        }
        String text = (message.subject + " " + message.body).toLowerCase(Locale.ROOT);
        JSONArray replies = new JSONArray();
        if (text.contains("?")) {
            replies.put("Yes").put("No").put("Not sure");
        } else {
            replies.put("Thanks!").put("Got it").put("Sounds good");
        }
        return new JSONObject().put("replies", replies);
    }
}
