/*
 * Registers the mail API handlers on the server and serves them from the shared MailStore. Session
 * paths get the caller's account through owner, which refuses a request whose email parameter
 * names another login. Folder and message ids are resolved through folder and message, which
 * answer 400 or 404 for a bad or unknown id. A send keeps the mail in Sent or Drafts and delivers
 * copies to local recipients, either at once or later on a daemon timer that locks the store.
 * Download links are one-use keys that are removed when fetched. Mail lists are sorted newest
 * first and paged by offset and limit, and a limit of zero or less means 60.
 */
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Account;
import mailserver.MailStore.Attachment;
import mailserver.MailStore.Folder;
import mailserver.MailStore.Message;

/**
 * The mail paths of the mail server stand-in: folders, mail lists, mails, moves and marks, send,
 * search, filters, attachments, cloud, payments, address book, configuration and error reports.
 */
class MailEndpoints {

    private static final int CLOUD_FULL = 507;

    private final MailServer server;
    private final MailStore store;
    private final Timer scheduled = new Timer("scheduled mails", true);

    private MailEndpoints(MailServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    static void register(MailServer server) {
        MailEndpoints e = new MailEndpoints(server);
        server.session("/api/v1/folders", e::folders);
        server.session("/api/v1/folders/add", e::addFolder);
        server.session("/api/v1/folders/edit", e::editFolder);
        server.session("/api/v1/folders/remove", e::removeFolder);
        server.session("/api/v1/folders/login", e::folderLogin);
        server.session("/api/v1/folders/mark", e::markFolder);
        server.session("/api/v1/messages/status", e::mailList);
        server.session("/api/v1/messages/message", e::message);
        server.session("/api/v1/messages/move", e::move);
        server.session("/api/v1/messages/send", e::send);
        server.session("/api/v1/messages/attaches", e::attachMoney);
        server.session("/api/v1/messages/attaches/download", e::downloadLink);
        server.session("/api/v1/messages/attaches/links", e::cloudLinks);
        server.session("/api/v1/threads/mark", e::markThreads);
        server.session("/api/v1/threads/move", e::moveThreads);
        server.session("/api/v1/filters", e::filters);
        server.session("/api/v1/filters/add", e::addFilter);
        server.session("/api/v1/filters/remove", e::removeFilters);
        server.session("/api/v1/filters/apply", e::applyFilter);
        server.session("/api/v1/cloud/info", e::cloudInfo);
        server.session("/api/v1/cloud/save", e::saveToCloud);
        server.session("/api/v1/payments/cancel", e::cancelPayment);
        server.session("/api/v1/ab/search", e::searchContacts);
        server.plain("/api/v1/config/rb", r -> e.config("rb", r.param("slot")));
        server.plain("/api/v1/config/omicron", r -> e.config("omicron", r.param("behavior")));
        server.plain("/api/v1/errors/report", e::errorReport);
        server.plain("/cgi-bin/attach_upload2", r -> "cbUploadFile".equals(r.param("func_name"))
                ? AttachmentEndpoints.upload(e.store, r) : e.removeAttachment(r));
        server.plain("/files/", e::file);
    }

    private static Account owner(Request request) throws Failure {
        String email = request.param("email");
        if (email != null && !email.equalsIgnoreCase(request.account.login)) {
            throw new Failure(403, "session of another account");
        }
        return request.account;
    }

    private static Folder folder(Account account, String id) throws Failure {
        Folder folder;
        try {
            folder = account.folders.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw new Failure(400, "bad folder id");
        }
        if (folder == null) {
            throw new Failure(404, "no such folder");
        }
        return folder;
    }

    private static Message message(Account account, String id) throws Failure {
        Message message = account.messages.get(id);
        if (message == null) {
            throw new Failure(404, "no such message");
        }
        return message;
    }

    private static List<String> split(String list) {
        List<String> result = new ArrayList<>();
        for (String item : list.split(",")) {
            if (!item.trim().isEmpty()) {
                result.add(item.trim());
            }
        }
        return result;
    }

    private static List<String> jsonStrings(String json) throws Failure {
        try {
            JSONArray array = new JSONArray(json);
            List<String> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
            return result;
        } catch (JSONException e) {
            throw new Failure(400, "bad list");
        }
    }

    private Object folders(Request r) throws Failure, JSONException {
        Account account = owner(r);
        JSONArray folders = new JSONArray();
        for (Folder folder : account.folders.values()) {
            int unread = 0;
            List<Message> messages = account.inFolder(folder.id);
            for (Message message : messages) {
                unread += message.unread ? 1 : 0;
            }
            folders.put(new JSONObject().put("id", folder.id).put("name", folder.name).put("messages", messages.size())
                    .put("unread", unread).put("access_type", folder.password != null ? 1 : 0));
        }
        return new JSONObject().put("folders", folders);
    }

    private Object addFolder(Request r) throws Failure, JSONException {
        Account account = owner(r);
        String name = r.required("name");
        for (Folder folder : account.folders.values()) {
            if (folder.name.equalsIgnoreCase(name)) {
                throw new Failure(400, "folder exists");
            }
        }
        long id = Long.parseLong(store.newId());
        account.folders.put(id, new Folder(id, name, null));
        return new JSONObject().put("id", id);
    }

    private Object editFolder(Request r) throws Failure {
        folder(owner(r), r.required("id")).name = r.required("name");
        return new JSONObject();
    }

    /**
     * A removed folder's mails go with it; the system folders stay.
     */
    private Object removeFolder(Request r) throws Failure {
        Account account = owner(r);
        Folder folder = folder(account, r.required("id"));
        if (folder.id == MailStore.INBOX || folder.id >= MailStore.SENT || folder.id == 950) {
            throw new Failure(400, "system folder");
        }
        account.folders.remove(folder.id);
        account.messages.values().removeIf(message -> message.folder == folder.id);
        return new JSONObject();
    }

    private Object folderLogin(Request r) throws Failure {
        Account account = owner(r);
        Folder folder = folder(account, r.required("folder"));
        if (folder.password != null && !folder.password.equals(r.param("password"))) {
            throw new Failure(423, "wrong folder password");
        }
        account.unlockedFolders.add(folder.id);
        return new JSONObject();
    }

    /**
     * Marks the folder's mails read, those not later than its last-modified time (0: all).
     */
    private Object markFolder(Request r) throws Failure {
        Account account = owner(r);
        Folder folder = folder(account, r.required("folder"));
        if (!"read".equals(r.required("mark"))) {
            throw new Failure(400, "unknown mark");
        }
        long lastModified = Long.parseLong(r.params.getOrDefault("last_modified", "0"));
        for (Message message : account.inFolder(folder.id)) {
            if (lastModified == 0 || message.date <= lastModified) {
                message.unread = false;
            }
        }
        return new JSONObject();
    }

    /**
     * A page of a folder's, a thread's or a search's mails (its text in any field, or in the sender,
     * recipient, subject), newest first. A folder with a password
     * answers 423 until a folder login opens it.
     */
    private Object mailList(Request r) throws Failure, JSONException {
        Account account = owner(r);
        List<Message> found;
        if (VirtualFolderEndpoints.isVirtual(r.param("folder"))) {
            found = VirtualFolderEndpoints.mails(account, r.param("folder"));
        } else if (r.param("folder") != null) {
            Folder folder = folder(account, r.param("folder"));
            if (folder.password != null && !account.unlockedFolders.contains(folder.id)) {
                throw new Failure(423, "folder is locked");
            }
            found = account.inFolder(folder.id);
        } else if (r.param("thread") != null) {
            found = account.inThread(r.param("thread"));
        } else {
            found = new ArrayList<>();
            for (Message message : account.messages.values()) {
                if (message.matches(r.param("query"), r.param("from"), r.param("to"), r.param("subject"))) {
                    found.add(message);
                }
            }
        }
        found.sort(Comparator.comparingLong((Message m) -> m.date).reversed());
        int offset = Integer.parseInt(r.params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(r.params.getOrDefault("limit", "60"));
        // A limit of 0 asks for no particular count: the default page.
        if (limit <= 0) {
            limit = 60;
        }
        JSONArray messages = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            messages.put(found.get(i).toStatus());
        }
        JSONObject answer = new JSONObject().put("messages", messages);
        return String.valueOf(MailStore.INBOX).equals(r.param("folder")) ? answer.put("meta_threads", metaThreads(account)) : answer;
    }

    /**
     * The Inbox's meta threads, with the account's meta-thread option on: one a meta folder (Social,
     * Discounts, Mailings) that holds mail, with its newest mail, its date and the unread ones.
     */
    private static JSONArray metaThreads(Account account) throws JSONException {
        JSONArray threads = new JSONArray();
        for (long folderId = 500011; account.metaThreads && folderId <= 500013; folderId++) {
            List<Message> mails = account.inFolder(folderId);
            if (mails.isEmpty()) {
                continue;
            }
            mails.sort(Comparator.comparingLong((Message m) -> m.date).reversed());
            int unread = 0;
            for (Message message : mails) {
                unread += message.unread ? 1 : 0;
            }
            threads.put(new JSONObject().put("folder", folderId).put("last_message", mails.get(0).id)
                    .put("date", mails.get(0).date).put("unread", unread > 0).put("new_emails", unread));
        }
        return threads;
    }

    private Object message(Request r) throws Failure, JSONException {
        Message message = message(owner(r), r.required("id"));
        JSONArray files = new JSONArray();
        JSONArray money = new JSONArray();
        for (Attachment attachment : message.attachments) {
            if (attachment.transactionId == null) {
                files.put(new JSONObject().put("part", attachment.part).put("name", attachment.name)
                        .put("size", attachment.content.length)
                        .put("content_type", java.net.URLConnection.guessContentTypeFromName(attachment.name)));
            } else {
                money.put(new JSONObject().put("transaction_id", attachment.transactionId)
                        .put("transaction_state", attachment.transactionState));
            }
        }
        return new JSONObject().put("attachments", files).put("attach_money", money).put("subject", message.subject).put("from", message.from).put("to", message.to)
                .put("cc", message.cc).put("body", message.body)
                .put("reply_to", message.from).put("date", message.date).put("bill", message.bill)
                // Smart replies are suggested for every mail (SmartReplyEndpoints).
                .put("smart_reply", true);
    }

    private Object move(Request r) throws Failure {
        Account account = owner(r);
        Folder folder = folder(account, r.required("folder"));
        List<String> ids = new ArrayList<>();
        if (r.param("from_folder") != null) {
            // All the mails of a folder, as a meta thread's delete moves them.
            for (Message message : account.inFolder(folder(account, r.param("from_folder")).id)) {
                ids.add(message.id);
            }
        } else {
            ids = r.param("ids") != null ? split(r.param("ids")) : split(r.required("id"));
        }
        for (String id : ids) {
            message(account, id);
        }
        for (String id : ids) {
            account.messages.get(id).folder = folder.id;
        }
        return new JSONObject();
    }

    /**
     * Keeps the mail in the sender's Sent (or Drafts for a draft) and delivers it to the local
     * accounts among its addresses, at its send date when that is later.
     */
    private Object send(Request r) throws Failure, JSONException {
        Account account = owner(r);
        boolean draft = "1".equals(r.param("draft"));
        if (!draft && r.required("to").trim().isEmpty()) {
            throw new Failure(400, "no recipient");
        }
        AttachmentEndpoints.check(store, r.param("attaches"));
        Message sent = newMessage(r, account, draft ? MailStore.DRAFTS : MailStore.SENT);
        String replyTo = r.param("reply_to_id");
        if (replyTo != null && account.messages.containsKey(replyTo)) {
            sent.thread = account.messages.get(replyTo).thread;
        }
        account.messages.put(sent.id, sent);
        if (!draft) {
            long sendDate = r.param("send_date") != null ? Long.parseLong(r.param("send_date")) : 0;
            long delay = sendDate * 1000 - System.currentTimeMillis();
            if (delay > 0) {
                scheduled.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (store) {
                            deliver(r, account);
                        }
                    }
                }, delay);
            } else {
                deliver(r, account);
            }
        }
        return new JSONObject().put("id", sent.id);
    }

    private Message newMessage(Request r, Account account, long folder) {
        Message message = new Message(store.newId(), folder);
        message.thread = message.id;
        message.from = account.firstName.isEmpty() ? account.login : account.firstName + " " + account.lastName + " <" + account.login + ">";
        message.to = r.param("to");
        message.cc = r.param("cc");
        message.subject = r.param("subject");
        message.body = r.param("body_html") != null ? r.param("body_html") : r.param("body_plain");
        message.attachments.addAll(AttachmentEndpoints.uploaded(store, r.param("attaches")));
        // A forward carries the files of the mail it forwards; a redirect is that mail as it is.
        Message linked = r.param("reply_to_id") == null ? null : account.messages.get(r.param("reply_to_id"));
        if (linked != null && "REDIRECT".equals(r.param("send_type"))) {
            message.from = linked.from;
            message.subject = linked.subject;
            message.body = linked.body;
        }
        if (linked != null && ("FORWARD".equals(r.param("send_type")) || "REDIRECT".equals(r.param("send_type")))) {
            message.attachments.addAll(linked.attachments);
        }
        return message;
    }

    private void deliver(Request r, Account sender) {
        for (Account recipient : store.localRecipients(r.param("to"), r.param("cc"), r.param("bcc"))) {
            Message received = newMessage(r, sender, MailStore.INBOX);
            received.unread = true;
            recipient.deliver(received);
        }
    }

    private Attachment attachment(Account account, String part) throws Failure {
        for (Message message : account.messages.values()) {
            for (Attachment attachment : message.attachments) {
                if (attachment.part.equals(part)) {
                    return attachment;
                }
            }
        }
        throw new Failure(404, "no such attachment");
    }

    private Object attachMoney(Request r) throws Failure, JSONException {
        Message message = message(owner(r), r.required("id"));
        JSONArray money = new JSONArray();
        for (Attachment attachment : message.attachments) {
            if (attachment.transactionId != null && (r.param("attach") == null || r.param("attach").equals(attachment.part))) {
                money.put(new JSONObject().put("transaction_id", attachment.transactionId)
                        .put("transaction_state", attachment.transactionState));
            }
        }
        return new JSONObject().put("attach_money", money);
    }

    private Object cancelPayment(Request r) throws Failure {
        String id = r.required("transaction_id");
        for (Message message : owner(r).messages.values()) {
            for (Attachment attachment : message.attachments) {
                if (id.equals(attachment.transactionId)) {
                    if (!"pending".equals(attachment.transactionState)) {
                        throw new Failure(400, "transaction is " + attachment.transactionState);
                    }
                    attachment.transactionState = "cancelled";
                    return new JSONObject();
                }
            }
        }
        throw new Failure(400, "no such transaction");
    }

    /**
     * A link to the file of an attachment, good for one plain download.
     */
    private Object downloadLink(Request r) throws Failure, JSONException {
        Message message = message(owner(r), r.required("id"));
        for (Attachment attachment : message.attachments) {
            if (attachment.name.equals(r.param("name"))) {
                String key = MailStore.randomToken();
                store.downloads.put(key, attachment);
                return new JSONObject().put("url", r.baseUrl + "/files/" + key);
            }
        }
        throw new Failure(404, "no such attachment");
    }

    private Object file(Request r) throws Failure {
        Attachment attachment = store.downloads.remove(r.path.substring("/files/".length()));
        if (attachment == null) {
            throw new Failure(404, "no such file");
        }
        return attachment.content;
    }

    /**
     * The files of a message's attachments that are kept in the cloud (its link group).
     */
    private Object cloudLinks(Request r) throws Failure, JSONException {
        Message message = message(owner(r), r.required("id"));
        JSONArray links = new JSONArray();
        for (Attachment attachment : message.attachments) {
            if (attachment.part.startsWith(r.required("group") + ":")) {
                links.put(attachment.part);
            }
        }
        return new JSONObject().put("links", links);
    }

    private Object markThreads(Request r) throws Failure {
        Account account = owner(r);
        String mark = r.required("mark");
        for (String thread : split(r.required("ids"))) {
            for (Message message : account.inThread(thread)) {
                switch (mark) {
                    case "read": message.unread = false; break;
                    case "unread": message.unread = true; break;
                    case "flag": message.flagged = true; break;
                    case "unflag": message.flagged = false; break;
                    default: throw new Failure(400, "unknown mark " + mark);
                }
            }
        }
        return new JSONObject();
    }

    private Object moveThreads(Request r) throws Failure {
        Account account = owner(r);
        List<String> threads = split(r.required("ids"));
        List<String> folders = split(r.required("folders"));
        if (threads.size() != folders.size()) {
            throw new Failure(400, "a folder for each thread");
        }
        for (int i = 0; i < threads.size(); i++) {
            long folder = folder(account, folders.get(i)).id;
            for (Message message : account.inThread(threads.get(i))) {
                message.folder = folder;
            }
        }
        return new JSONObject();
    }

    private Object filters(Request r) throws Failure, JSONException {
        JSONArray filters = new JSONArray();
        for (MailStore.Filter filter : owner(r).filters) {
            JSONArray conditions = new JSONArray();
            for (String sender : filter.senders) {
                conditions.put(new JSONObject().put("from", sender));
            }
            filters.put(new JSONObject().put("id", filter.id).put("dest_folder", filter.folder)
                    .put("mark_read", filter.markRead).put("enabled", filter.enabled).put("conditions", conditions));
        }
        return new JSONObject().put("filters", filters);
    }

    private List<String> senders(Request r) throws Failure {
        List<String> senders = new ArrayList<>();
        for (String sender : jsonStrings(r.required("senders"))) {
            senders.add(sender.trim().toLowerCase(Locale.ROOT));
        }
        return senders;
    }

    private Object addFilter(Request r) throws Failure {
        Account account = owner(r);
        long folder = folder(account, r.required("folder")).id;
        account.filters.add(new MailStore.Filter(Integer.parseInt(store.newId()), senders(r), folder, Boolean.parseBoolean(r.param("read"))));
        return new JSONObject();
    }

    private Object removeFilters(Request r) throws Failure {
        List<String> ids = jsonStrings(r.required("ids"));
        owner(r).filters.removeIf(filter -> ids.contains(String.valueOf(filter.id)));
        return new JSONObject();
    }

    /**
     * Moves (and marks read) the stored mails of the senders; a sender that is no address is not
     * processed.
     */
    private Object applyFilter(Request r) throws Failure, JSONException {
        Account account = owner(r);
        long folder = folder(account, r.required("folder")).id;
        boolean read = Boolean.parseBoolean(r.param("read"));
        JSONArray unprocessed = new JSONArray();
        for (String sender : senders(r)) {
            if (!sender.contains("@")) {
                unprocessed.put(sender);
                continue;
            }
            for (Message message : account.messages.values()) {
                if (sender.equals(Message.address(message.from))) {
                    message.folder = folder;
                    message.unread &= !read;
                }
            }
        }
        return new JSONObject().put("unprocessed", unprocessed);
    }

    private Object cloudInfo(Request r) throws Failure, JSONException {
        Account account = owner(r);
        return new JSONObject().put("has_account", account.cloudTotal > 0).put("type", "free").put("status", "active")
                .put("total", account.cloudTotal).put("used", account.cloudUsed());
    }

    /**
     * Copies the attachments into a folder of the cloud; more than the cloud holds gives 507.
     */
    private Object saveToCloud(Request r) throws Failure, JSONException {
        Account account = owner(r);
        String folder = r.params.getOrDefault("folder", "/");
        List<Attachment> files = new ArrayList<>();
        long size = 0;
        for (String part : jsonStrings(r.required("parts"))) {
            Attachment attachment = attachment(account, part);
            files.add(attachment);
            size += attachment.content.length;
        }
        if (account.cloudUsed() + size > account.cloudTotal) {
            throw new Failure(CLOUD_FULL, "cloud is full");
        }
        for (Attachment file : files) {
            account.cloud.put(folder + "/" + file.name, file);
        }
        return new JSONObject().put("link", r.baseUrl + "/cloud" + (folder.startsWith("/") ? folder : "/" + folder));
    }

    private Object searchContacts(Request r) throws Failure, JSONException {
        String query = r.params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JSONArray emails = new JSONArray();
        owner(r).contacts.forEach((email, name) -> {
            if (email.toLowerCase(Locale.ROOT).contains(query) || name.toLowerCase(Locale.ROOT).contains(query)) {
                emails.put(email);
            }
        });
        return new JSONObject().put("emails", emails);
    }

    /**
     * The configuration kept for the slot (base) or behaviour (segment), else the kind's default.
     */
    private Object config(String kind, String key) {
        JSONObject configs = store.config.optJSONObject(kind);
        if (configs == null) {
            return new JSONObject();
        }
        JSONObject config = key != null ? configs.optJSONObject(key) : null;
        return config != null ? config : configs.optJSONObject("default") != null ? configs.optJSONObject("default") : new JSONObject();
    }

    private Object errorReport(Request r) throws Failure {
        store.errorReports.add(new JSONObject(r.params));
        return new JSONObject();
    }

    /**
     * The legacy removal of an uploaded file from a mail: the attachment of that part goes.
     */
    private Object removeAttachment(Request r) throws Failure {
        if (r.account == null) {
            throw new Failure(403, "no session");
        }
        Message message = message(r.account, r.required("message"));
        String part = r.required("data").replaceFirst("^-", "");
        message.attachments.removeIf(attachment -> attachment.part.equals(part));
        return "OK";
    }
}
