package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Account;
import mailserver.MailStore.Folder;
import mailserver.MailStore.Message;

/**
 * The batch status of the mail server stand-in: the pages of mails of several folders of the
 * account in one answer, as the mail list gives one folder's ({"messages": [...]}, newest first in
 * each folder). A folder it doesn't have refuses the whole (404), a locked one too (423).
 */
final class PrefetchEndpoints {

    private PrefetchEndpoints() {
    }

    static void register(MailServer server) {
        server.session("/api/v1/messages/smart_status", PrefetchEndpoints::batchStatus);
    }

    /**
     * The param "containers" lists "folder:offset:limit" of each folder, comma-separated.
     */
    private static Object batchStatus(Request r) throws Failure, JSONException {
        Account account = r.account;
        JSONArray messages = new JSONArray();
        for (String container : r.required("containers").split(",")) {
            String[] fields = container.split(":");
            if (fields.length != 3) {
                throw new Failure(400, "bad container " + container);
            }
            Folder folder;
            int offset;
            int limit;
            try {
                folder = account.folders.get(Long.parseLong(fields[0]));
                offset = Integer.parseInt(fields[1]);
                limit = Integer.parseInt(fields[2]);
            } catch (NumberFormatException e) {
                throw new Failure(400, "bad container " + container);
            }
            if (folder == null) {
                throw new Failure(404, "no such folder");
            }
            if (folder.password != null && !account.unlockedFolders.contains(folder.id)) {
                throw new Failure(423, "folder is locked");
            }
            List<Message> found = account.inFolder(folder.id);
            found.sort(Comparator.comparingLong((Message m) -> m.date).reversed());
            for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
                messages.put(found.get(i).toStatus());
            }
        }
        return new JSONObject().put("messages", messages);
    }
}
