/*
 * Edits a filter while holding the account's filter list lock, and uses the last filter with the
 * given id. Each sender is trimmed and lower-cased. The filter is replaced by one that keeps only
 * the senders no other filter has; the rest are returned as unprocessed.
 */
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Account;

/**
 * The mail server stand-in's path that changes a stored filter: its senders, folder and mark-read
 * setting, under its id. A sender that another filter of the account already has is not taken
 * and is answered as unprocessed.
 */
class FilterEndpoints {

    static void register(MailServer server) {
        server.session("/api/v1/filters/edit", new FilterEndpoints()::editFilter);
    }

    private Object editFilter(Request r) throws Failure, JSONException {
        Account account = r.account;
        int id = Integer.parseInt(r.required("id"));
        long folder = Long.parseLong(r.required("folder"));
        if (!account.folders.containsKey(folder)) {
            throw new Failure(404, "no such folder");
        }
        JSONArray given = new JSONArray(r.required("senders"));
        synchronized (account.filters) {
            int index = -1;
            for (int i = 0; i < account.filters.size(); i++) {
                if (account.filters.get(i).id == id) {
                    index = i;
                }
            }
            if (index < 0) {
                throw new Failure(404, "no such filter");
            }
            List<String> senders = new ArrayList<>();
            JSONArray unprocessed = new JSONArray();
            for (int i = 0; i < given.length(); i++) {
                String sender = given.getString(i).trim().toLowerCase(Locale.ROOT);
                if (takenByAnother(account, id, sender)) {
                    unprocessed.put(sender);
                } else {
                    senders.add(sender);
                }
            }
            account.filters.set(index, new MailStore.Filter(id, senders, folder, Boolean.parseBoolean(r.param("read"))));
            return new JSONObject().put("id", String.valueOf(id)).put("unprocessed", unprocessed);
        }
    }

    private static boolean takenByAnother(Account account, int id, String sender) {
        for (MailStore.Filter filter : account.filters) {
            if (filter.id != id && filter.senders.contains(sender)) {
                return true;
            }
        }
        return false;
    }
}
