package mailserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Attachment;

/**
 * The attachment uploads of the mail server stand-in: the file of a mail being written is kept
 * under a new id (on the attachment host's upload path, function cbUploadFile), and the mail sent
 * with that id among its "attaches" carries the file.
 */
final class AttachmentEndpoints {

    private AttachmentEndpoints() {
    }

    static Object upload(MailStore store, Request r) throws Failure, JSONException {
        if (r.account == null) {
            throw new Failure(403, "no session");
        }
        if (r.body.length == 0) {
            throw new Failure(400, "no file");
        }
        String id = store.newId();
        store.uploads.put(id, new Attachment(id, r.required("name"), r.body));
        return new JSONObject().put("id", id);
    }

    /**
     * Refuses a mail whose comma-separated ids name a file that was not uploaded.
     */
    static void check(MailStore store, String ids) throws Failure {
        for (String id : split(ids)) {
            if (!store.uploads.containsKey(id)) {
                throw new Failure(400, "no uploaded file " + id);
            }
        }
    }

    /**
     * The uploaded files of the comma-separated ids.
     */
    static List<Attachment> uploaded(MailStore store, String ids) {
        List<Attachment> files = new ArrayList<>();
        for (String id : split(ids)) {
            files.add(store.uploads.get(id));
        }
        return files;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(",")) {
                list.add(id);
            }
        }
        return list;
    }
}
