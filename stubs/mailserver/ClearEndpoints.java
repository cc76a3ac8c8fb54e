package mailserver;

import org.json.JSONObject;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;

/**
 * Emptying a folder on the mail server stand-in: Spam or Trash, as the drawer's clear buttons ask
 * for; the folder's mails are gone for good.
 */
final class ClearEndpoints {

    private ClearEndpoints() {
    }

    static void register(MailServer server) {
        server.session("/api/v1/folders/clear", ClearEndpoints::clearFolder);
    }

    private static Object clearFolder(Request r) throws Failure {
        long folderId;
        try {
            folderId = Long.parseLong(r.required("id"));
        } catch (NumberFormatException e) {
            throw new Failure(400, "bad folder id");
        }
        if (!r.account.folders.containsKey(folderId)) {
            throw new Failure(404, "no such folder");
        }
        r.account.messages.values().removeIf(message -> message.folder == folderId);
        return new JSONObject();
    }
}
