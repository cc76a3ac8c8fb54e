/*
 * Keeps mail accounts in memory, built from a JSON object whose "accounts" entries become Account
 * objects keyed by their lower-cased login, each holding its folders, messages, filters, contacts
 * and cloud files. Lookups through account() lower-case the login first, and sessions map a random
 * URL-safe Base64 token of 16 bytes to a login, so accountOfSession resolves a token in two map
 * steps. Ids from newId count up from 1000 per store. A phone code comes from call(), which
 * records a made-up "+1555" number with seven random digits against the phone and returns its last
 * digits; lastCallTo scans that record newest first. Delivery lets the first enabled filter naming
 * the sender's address pick the folder (the inbox if that folder is gone) and the read state.
 */
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The mail server stand-in's data, in memory: accounts with their passwords, sessions, profile,
 * folders, mails, filters, contacts and cloud files; the phone calls it has made and the requests
 * they confirm. Seeded from the data file; {@link MailServer} guards it with its own lock.
 */
public class MailStore {

    public static final long INBOX = 0;
    public static final long SENT = 500000;
    public static final long DRAFTS = 500001;
    public static final long TRASH = 500002;

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, PhoneRequest> phoneRequests = new HashMap<>();
    final Map<String, Attachment> downloads = new HashMap<>();
    final Map<String, Attachment> uploads = new HashMap<>();
    final List<String> calls = new ArrayList<>();
    final List<JSONObject> errorReports = new ArrayList<>();
    final List<String> adPlaces = new ArrayList<>();
    final JSONObject config;
    private long nextId = 1000;

    MailStore(JSONObject data) throws JSONException {
        JSONArray items = data.getJSONArray("accounts");
        for (int i = 0; i < items.length(); i++) {
            Account account = new Account(items.getJSONObject(i));
            accounts.put(account.login, account);
        }
        config = data.optJSONObject("config") != null ? data.getJSONObject("config") : new JSONObject();
    }

    static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    Account account(String login) {
        return login == null ? null : accounts.get(login.toLowerCase(Locale.ROOT));
    }

    Account accountOfSession(String token) {
        return token == null ? null : account(sessions.get(token));
    }

    /**
     * A new session of the account: its access token.
     */
    String openSession(Account account) {
        String token = randomToken();
        sessions.put(token, account.login);
        return token;
    }

    /**
     * The accounts whose login is among the addresses ("Name <a@b>, c@d").
     */
    List<Account> localRecipients(String... addressLists) {
        List<Account> result = new ArrayList<>();
        for (String list : addressLists) {
            if (list == null) {
                continue;
            }
            for (String address : list.split("[,;]")) {
                String email = address.contains("<") ? address.substring(address.indexOf('<') + 1, address.indexOf('>', address.indexOf('<')))
                        : address.trim();
                Account account = account(email.trim());
                if (account != null && !result.contains(account)) {
                    result.add(account);
                }
            }
        }
        return result;
    }

    /**
     * The last digits of the number the server called the phone from.
     */
    String call(String phone, int digits) {
        StringBuilder number = new StringBuilder("+1555");
        for (int i = 0; i < 7; i++) {
            number.append(RANDOM.nextInt(10));
        }
        calls.add(phone + " <- " + number);
        return number.substring(number.length() - digits);
    }

    /**
     * The number the server last called this phone from, for a person to read the code off.
     */
    public synchronized String lastCallTo(String phone) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(phone + " <- ")) {
                return calls.get(i).substring(phone.length() + 4);
            }
        }
        return null;
    }

    public static class Account {

        final String login;
        String password;
        String firstName;
        String lastName;
        String nickname;
        String birthday;
        String gender;
        String phone;
        byte[] avatar;
        boolean metaThreads;
        final JSONObject settings = new JSONObject();
        long cloudTotal;
        final Map<Long, Folder> folders = new LinkedHashMap<>();
        final Map<String, Message> messages = new LinkedHashMap<>();
        final List<Filter> filters = new ArrayList<>();
        final Map<String, String> contacts = new LinkedHashMap<>();
        final Map<String, Attachment> cloud = new LinkedHashMap<>();
        final Set<Long> unlockedFolders = new LinkedHashSet<>();

        Account(JSONObject json) throws JSONException {
            login = json.getString("login").toLowerCase(Locale.ROOT);
            password = json.getString("password");
            firstName = json.optString("first_name");
            lastName = json.optString("last_name");
            nickname = json.optString("nickname");
            birthday = json.optString("birthday");
            gender = json.optString("gender");
            phone = json.optString("phone", null);
            metaThreads = json.optBoolean("meta_threads");
            cloudTotal = json.optLong("cloud_total");
            JSONArray items = json.getJSONArray("folders");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                folders.put(item.getLong("id"), new Folder(item.getLong("id"), item.getString("name"), item.optString("password", null)));
            }
            items = json.optJSONArray("messages");
            for (int i = 0; items != null && i < items.length(); i++) {
                Message message = new Message(items.getJSONObject(i));
                messages.put(message.id, message);
            }
            items = json.optJSONArray("contacts");
            for (int i = 0; items != null && i < items.length(); i++) {
                contacts.put(items.getJSONObject(i).getString("email"), items.getJSONObject(i).optString("name"));
            }
        }

        List<Message> inFolder(long folderId) {
            List<Message> result = new ArrayList<>();
            for (Message message : messages.values()) {
                if (message.folder == folderId) {
                    result.add(message);
                }
            }
            return result;
        }

        List<Message> inThread(String threadId) {
            List<Message> result = new ArrayList<>();
            for (Message message : messages.values()) {
                if (threadId.equals(message.thread)) {
                    result.add(message);
                }
            }
            return result;
        }

        long cloudUsed() {
            long used = 0;
            for (Attachment file : cloud.values()) {
                used += file.content.length;
            }
            return used;
        }

        /**
         * Takes in a mail that arrives for this account: the first enabled filter that names its
         * sender decides its folder and whether it is read.
         */
        void deliver(Message message) {
            for (Filter filter : filters) {
                if (filter.enabled && filter.senders.contains(Message.address(message.from))) {
                    message.folder = folders.containsKey(filter.folder) ? filter.folder : INBOX;
                    message.unread = !filter.markRead;
                    break;
                }
            }
            messages.put(message.id, message);
        }
    }

    static class Folder {

        final long id;
        String name;
        final String password;

        Folder(long id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    static class Message {

        final String id;
        long folder;
        String thread;
        String from;
        String to;
        String cc;
        String subject;
        String body;
        long date;
        boolean unread;
        boolean flagged;
        String category;
        JSONObject bill;
        final List<Attachment> attachments = new ArrayList<>();

        Message(String id, long folder) {
            this.id = id;
            this.folder = folder;
            this.date = System.currentTimeMillis() / 1000;
        }

        Message(JSONObject json) throws JSONException {
            this(json.getString("id"), json.getLong("folder"));
            thread = json.optString("thread", id);
            from = json.optString("from");
            to = json.optString("to");
            cc = json.optString("cc");
            subject = json.optString("subject");
            body = json.optString("body");
            bill = json.optJSONObject("bill");
            date = json.optLong("date", date);
            unread = json.optBoolean("unread");
            flagged = json.optBoolean("flagged");
            category = json.optString("category", null);
            JSONArray items = json.optJSONArray("attachments");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Attachment attachment = new Attachment(item.getString("part"), item.getString("name"),
                        item.getString("content").getBytes(StandardCharsets.UTF_8));
                JSONObject money = item.optJSONObject("money");
                if (money != null) {
                    attachment.transactionId = money.getString("transaction_id");
                    attachment.transactionState = money.getString("transaction_state");
                }
                attachments.add(attachment);
            }
        }

        /**
         * The email of an address ("Name <a@b>" or "a@b"), in lower case.
         */
        static String address(String text) {
            if (text == null) {
                return "";
            }
            int open = text.indexOf('<');
            String email = open >= 0 && text.indexOf('>', open) > open ? text.substring(open + 1, text.indexOf('>', open)) : text;
            return email.trim().toLowerCase(Locale.ROOT);
        }

        /**
         * Whether each part of a search given (not null) is found: the text in any field, the
         * others in their field. A search of nothing finds nothing.
         */
        boolean matches(String query, String from, String to, String subject) {
            if (query == null && from == null && to == null && subject == null) {
                return false;
            }
            return (query == null || matches(query)) && contains(this.from, from) && contains(this.to, to)
                    && contains(this.subject, subject);
        }

        private static boolean contains(String field, String part) {
            return part == null || field != null && field.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
        }

        boolean matches(String query) {
            String q = query.toLowerCase(Locale.ROOT);
            for (String field : new String[]{subject, from, to, cc, body}) {
                if (field != null && field.toLowerCase(Locale.ROOT).contains(q)) {
                    return true;
                }
            }
            return false;
        }

        JSONObject toStatus() throws JSONException {
            return new JSONObject().put("id", id).put("folder", folder).put("thread", thread).put("subject", subject)
                    .put("from", from).put("to", to)
                    .put("date", date).put("unread", unread).put("flagged", flagged).put("category", category)
                    .put("attachments", VirtualFolderEndpoints.files(this));
        }
    }

    static class Attachment {

        final String part;
        final String name;
        final byte[] content;
        String transactionId;
        String transactionState;

        Attachment(String part, String name, byte[] content) {
            this.part = part;
            this.name = name;
            this.content = content;
        }
    }

    static class Filter {

        final int id;
        final List<String> senders;
        final long folder;
        final boolean markRead;
        boolean enabled = true;

        Filter(int id, List<String> senders, long folder, boolean markRead) {
            this.id = id;
            this.senders = senders;
            this.folder = folder;
            this.markRead = markRead;
        }
    }

    /**
     * A request that the server confirmed by calling a phone: what it is for, the account and
     * phone, the code (the last digits of the calling number) and the wrong tries so far.
     */
    static class PhoneRequest {

        final String target;
        final String login;
        final String phone;
        String code;
        int wrongTries;

        PhoneRequest(String target, String login, String phone) {
            this.target = target;
            this.login = login;
            this.phone = phone;
        }
    }
}
