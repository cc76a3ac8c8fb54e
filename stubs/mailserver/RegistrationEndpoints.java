package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Account;
import mailserver.MailStore.PhoneRequest;

/**
 * The registration paths of the mail server stand-in: a phone is confirmed by a call (the code is
 * the last digits of the calling number), then a new mailbox is registered with that phone: the
 * account, with its system folders and a password the server makes, is created in the store. A
 * refusal answers 400 with {"errors": [names]}.
 */
class RegistrationEndpoints {

    private static final int CODE_DIGITS = 4;
    private static final int MAX_WRONG_CODES = 3;

    private final MailStore store;
    private final String domain;

    private RegistrationEndpoints(MailStore store, String domain) {
        this.store = store;
        this.domain = domain;
    }

    static void register(MailServer server) {
        RegistrationEndpoints e = new RegistrationEndpoints(server.getStore(), "localhost");
        server.open("/api/v1/signup/phone/call", e::call);
        server.open("/api/v1/signup/phone/confirm", e::confirm);
        server.open("/api/v1/signup/email/check", e::checkEmail);
        server.open("/api/v1/signup/email/alternatives", e::alternatives);
        server.open("/api/v1/signup/phone", e::signUp);
    }

    private static Failure refused(String... errors) throws JSONException {
        return new Failure(400, new JSONObject().put("errors", new JSONArray(errors)));
    }

    private Object call(Request r) throws Failure, JSONException {
        String phone = r.params.getOrDefault("phone", "").replaceAll("[ ()-]", "");
        if (!phone.matches("\\+?[0-9]{7,15}")) {
            throw refused("PHONE_NOT_CONFIRMED");
        }
        PhoneRequest request = new PhoneRequest("signup_phone", null, phone);
        request.code = store.call(phone, CODE_DIGITS);
        String token = MailStore.randomToken();
        store.phoneRequests.put(token, request);
        return new JSONObject().put("token", token).put("length", CODE_DIGITS);
    }

    /**
     * A right code turns the call's request into a confirmed phone, named by the phone token; a
     * wrong one counts, and after too many the request is void.
     */
    private Object confirm(Request r) throws Failure, JSONException {
        String token = r.params.getOrDefault("token", "");
        PhoneRequest request = store.phoneRequests.get(token);
        if (request == null || !request.target.equals("signup_phone")) {
            throw refused("PHONE_NOT_CONFIRMED");
        }
        if (!request.code.equals(r.param("code"))) {
            if (++request.wrongTries >= MAX_WRONG_CODES) {
                store.phoneRequests.remove(token);
            }
            throw refused("PHONE_NOT_CONFIRMED");
        }
        store.phoneRequests.remove(token);
        String phoneToken = MailStore.randomToken();
        store.phoneRequests.put(phoneToken, new PhoneRequest("signup_confirmed", null, request.phone));
        return new JSONObject().put("phone_token", phoneToken);
    }

    /**
     * The faults of the address: not one of this server's, or taken.
     */
    private String emailFault(String email) {
        String login = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (!login.matches("[a-z0-9._-]+@" + domain)) {
            return "EMAIL_INVALID";
        }
        return store.account(login) != null ? "EMAIL_EXISTS" : null;
    }

    private Object checkEmail(Request r) throws Failure, JSONException {
        String fault = emailFault(r.param("email"));
        if (fault != null) {
            throw refused(fault);
        }
        return new JSONObject();
    }

    /**
     * Free addresses made of the names and of the address wanted.
     */
    private Object alternatives(Request r) throws JSONException {
        String first = r.params.getOrDefault("first_name", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        String last = r.params.getOrDefault("last_name", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        String wanted = r.params.getOrDefault("email", "").toLowerCase(Locale.ROOT);
        wanted = wanted.contains("@") ? wanted.substring(0, wanted.indexOf('@')) : wanted;
        JSONArray emails = new JSONArray();
        for (String name : new String[]{first + "." + last, last + "." + first, first + last, wanted}) {
            for (int n = 0; !name.isEmpty() && !name.startsWith(".") && !name.endsWith(".") && emails.length() < 3 && n < 100; n++) {
                String email = (n == 0 ? name : name + n) + "@" + domain;
                if (store.account(email) == null) {
                    boolean listed = false;
                    for (int i = 0; i < emails.length(); i++) {
                        listed |= emails.getString(i).equals(email);
                    }
                    if (!listed) {
                        emails.put(email);
                    }
                    break;
                }
            }
        }
        return new JSONObject().put("emails", emails);
    }

    /**
     * Creates the account of a confirmed phone (the phone token is used up), with the system
     * folders and a password the server makes; answers the login and the password.
     */
    private Object signUp(Request r) throws Failure, JSONException {
        PhoneRequest confirmed = store.phoneRequests.get(r.params.getOrDefault("phone_token", ""));
        String fault = emailFault(r.param("email"));
        if (confirmed == null || !confirmed.target.equals("signup_confirmed")) {
            throw refused("PHONE_NOT_CONFIRMED");
        }
        if (fault != null) {
            throw refused(fault);
        }
        if (r.params.getOrDefault("first_name", "").trim().isEmpty()) {
            throw refused("FIRST_NAME_EMPTY");
        }
        store.phoneRequests.remove(r.param("phone_token"));
        String password = MailStore.randomToken();
        JSONArray folders = new JSONArray()
                .put(folder(MailStore.INBOX, "Inbox")).put(folder(MailStore.SENT, "Sent"))
                .put(folder(MailStore.DRAFTS, "Drafts")).put(folder(MailStore.TRASH, "Trash")).put(folder(950, "Spam"));
        Account account = new Account(new JSONObject().put("login", r.param("email").trim()).put("password", password)
                .put("first_name", r.param("first_name").trim()).put("last_name", r.params.getOrDefault("last_name", "").trim())
                .put("phone", confirmed.phone).put("folders", folders));
        store.accounts.put(account.login, account);
        return new JSONObject().put("login", account.login).put("password", password);
    }

    private static JSONObject folder(long id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }
}
