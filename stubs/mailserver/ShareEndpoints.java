package mailserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Account;
import mailserver.MailStore.Message;

/**
 * The invitation paths of the mail server stand-in: an account invites friends by mail (an
 * invitation mail in its Sent, delivered to local recipients) or by text message (kept in the
 * list of sent text messages; this server sends none).
 */
final class ShareEndpoints {

    private final MailStore store;
    private final List<String> textMessages = new ArrayList<>();

    private ShareEndpoints(MailStore store) {
        this.store = store;
    }

    static void register(MailServer server) {
        ShareEndpoints e = new ShareEndpoints(server.getStore());
        server.session("/api/v1/share/email", e::shareByMail);
        server.session("/api/v1/share/sms", e::shareBySms);
    }

    private Object shareByMail(Request r) throws Failure {
        Account account = r.account;
        for (String email : list(r.required("emails"))) {
            Message sent = invitation(account, email, MailStore.SENT);
            account.messages.put(sent.id, sent);
            for (Account recipient : store.localRecipients(email)) {
                Message received = invitation(account, email, MailStore.INBOX);
                received.unread = true;
                recipient.deliver(received);
            }
        }
        return new JSONObject();
    }

    private Object shareBySms(Request r) throws Failure {
        for (String phone : list(r.required("phones"))) {
            textMessages.add(phone + ": " + r.account.login + " invites you to Mail");
        }
        return new JSONObject();
    }

    private Message invitation(Account account, String to, long folder) {
        Message message = new Message(store.newId(), folder);
        message.thread = message.id;
        message.from = account.login;
        message.to = to;
        message.subject = "Join me on Mail";
        message.body = account.login + " invites you to Mail.";
        return message;
    }

    private static List<String> list(String value) throws Failure {
        List<String> items = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        if (items.isEmpty()) {
            throw new Failure(400, "nobody to invite");
        }
        return items;
    }
}
