package mailserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

import mailserver.MailServer.Failure;
import mailserver.MailServer.Request;
import mailserver.MailStore.Account;
import mailserver.MailStore.PhoneRequest;

/**
 * The account paths of the mail server stand-in: sign-in and tokens, the user's info, profile,
 * settings and avatar, sessions, and the requests confirmed by a call to the account's phone
 * (deleting the account, checking and changing the phone).
 */
class UserEndpoints {

    private static final int CODE_DIGITS = 4;
    private static final int CALL_TIMEOUT = 60;
    private static final int MAX_WRONG_CODES = 3;

    private final MailStore store;

    private UserEndpoints(MailStore store) {
        this.store = store;
    }

    static void register(MailServer server) {
        UserEndpoints e = new UserEndpoints(server.getStore());
        server.open("/api/v1/auth/token", e::token);
        server.session("/api/v1/user", e::user);
        server.session("/api/v1/user/profile", e::profile);
        server.session("/api/v1/user/edit", e::edit);
        server.session("/api/v1/user/avatar/set", r -> e.setAvatar(r));
        server.plain("/avatar", e::avatar);
        server.session("/api/v1/user/settings", e::settings);
        server.session("/api/v1/user/settings/edit", e::editSettings);
        server.session("/api/v1/user/logout", e::logout);
        server.session("/api/v1/user/sessions/terminate", e::terminateSessions);
        server.session("/api/v1/user/delete", r -> e.call(r, "delete_account", e.own(r).phone));
        server.session("/api/v1/user/delete/request", r -> e.call(r, "check_phone", e.own(r).phone));
        server.session("/api/v1/user/delete/confirm", e::confirmDelete);
        server.session("/api/v1/user/phone/check", e::checkCode);
        server.session("/api/v1/user/phone/change", e::changePhone);
        server.session("/api/v1/user/phone/verify", e::checkCode);
        server.session("/api/v1/tokens/send", e::callAgain);
    }

    private Account own(Request r) throws Failure {
        String email = r.param("email");
        if (email != null && !email.equalsIgnoreCase(r.account.login)) {
            throw new Failure(403, "session of another account");
        }
        return r.account;
    }

    /**
     * Signs in with login and password (grant_type password) or renews the access token with a
     * refresh token; answers the session's access token, its mpop token and the refresh token. A
     * wrong password gives 401.
     */
    private Object token(Request r) throws Failure, JSONException {
        Account account;
        if ("refresh_token".equals(r.param("grant_type"))) {
            account = store.account(store.refreshTokens.get(r.required("refresh_token")));
        } else {
            account = store.account(r.required("login").trim());
            if (account != null && !account.password.equals(r.required("password"))) {
                account = null;
            }
        }
        if (account == null) {
            throw new Failure(401, "invalid_credentials");
        }
        String refresh = "refresh_token".equals(r.param("grant_type")) ? r.param("refresh_token") : MailStore.randomToken();
        store.refreshTokens.put(refresh, account.login);
        return new JSONObject().put("access_token", store.openSession(account)).put("mpop_token", store.openSession(account))
                .put("refresh_token", refresh).put("login", account.login);
    }

    private Object user(Request r) throws Failure, JSONException {
        Account account = own(r);
        return new JSONObject().put("first_name", account.firstName).put("last_name", account.lastName)
                .put("nickname", account.nickname).put("avatar", account.avatar != null ? avatarUrl(r, account) : "")
                .put("birthday", account.birthday).put("gender", account.gender).put("meta_thread", account.metaThreads);
    }

    private Object profile(Request r) throws Failure, JSONException {
        Account account = own(r);
        return new JSONObject().put("first_name", account.firstName).put("last_name", account.lastName)
                .put("phone", account.phone != null ? account.phone : JSONObject.NULL);
    }

    /**
     * Changes the fields of the user that the data names; other settings are kept as given.
     */
    private Object edit(Request r) throws Failure, JSONException {
        Account account = own(r);
        JSONObject data;
        try {
            data = new JSONObject(r.required("data"));
        } catch (JSONException e) {
            throw new Failure(400, "bad data");
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "first_name": account.firstName = data.getString(key); break;
                case "last_name": account.lastName = data.getString(key); break;
                case "nickname": account.nickname = data.getString(key); break;
                case "birthday": account.birthday = data.getString(key); break;
                case "gender": account.gender = data.getString(key); break;
                default: account.settings.put(key, data.get(key));
            }
        }
        return new JSONObject();
    }

    private Object setAvatar(Request r) throws Failure, JSONException {
        if (r.body.length == 0) {
            throw new Failure(400, "no picture");
        }
        own(r).avatar = r.body;
        return new JSONObject().put("url", avatarUrl(r, r.account));
    }

    private static String avatarUrl(Request r, Account account) {
        return r.baseUrl + "/avatar?email=" + java.net.URLEncoder.encode(account.login, java.nio.charset.StandardCharsets.UTF_8);
    }

    private Object avatar(Request r) throws Failure {
        Account account = store.account(r.param("email"));
        if (account == null || account.avatar == null) {
            throw new Failure(404, "no avatar");
        }
        return account.avatar;
    }

    private Object settings(Request r) throws Failure, JSONException {
        return new JSONObject().put("meta_threads", own(r).metaThreads);
    }

    private Object editSettings(Request r) throws Failure {
        own(r).metaThreads = Boolean.parseBoolean(r.required("meta_threads"));
        return new JSONObject();
    }

    private Object logout(Request r) throws Failure {
        store.sessions.remove(r.token);
        return new JSONObject();
    }

    /**
     * Ends the account's other sessions; the one that asks stays.
     */
    private Object terminateSessions(Request r) throws Failure {
        String login = own(r).login;
        store.sessions.entrySet().removeIf(session -> session.getValue().equals(login) && !session.getKey().equals(r.token));
        store.refreshTokens.values().removeIf(login::equals);
        return new JSONObject();
    }

    /**
     * Starts a request that a call to the phone confirms: the code is the last digits of the
     * calling number.
     */
    private Object call(Request r, String target, String phone) throws Failure, JSONException {
        if (phone == null || phone.isEmpty()) {
            throw new Failure(400, new JSONObject().put("error", "NO_PHONE").put("description", "The account has no phone"));
        }
        PhoneRequest request = new PhoneRequest(target, own(r).login, phone);
        request.code = store.call(phone, CODE_DIGITS);
        String token = MailStore.randomToken();
        store.phoneRequests.put(token, request);
        return new JSONObject().put("token", token).put("phone", CODE_DIGITS).put("timeout", CALL_TIMEOUT);
    }

    /**
     * The request under way of the token, checked against the code: a wrong code counts, and
     * after too many the request is void.
     */
    private PhoneRequest confirmed(Request r, String... targets) throws Failure, JSONException {
        PhoneRequest request = store.phoneRequests.get(r.required("token"));
        if (request == null || !request.login.equals(own(r).login) || !java.util.Arrays.asList(targets).contains(request.target)) {
            throw new Failure(400, new JSONObject().put("error", "INVALID_TOKEN").put("description", "No such request"));
        }
        if (!request.code.equals(r.required("code"))) {
            if (++request.wrongTries >= MAX_WRONG_CODES) {
                store.phoneRequests.remove(r.param("token"));
                throw new Failure(400, new JSONObject().put("error", "ATTEMPTS_EXCEEDED").put("attempts", request.wrongTries));
            }
            throw new Failure(400, new JSONObject().put("error", "INVALID_CODE").put("description", "Wrong code"));
        }
        store.phoneRequests.remove(r.param("token"));
        return request;
    }

    private Object confirmDelete(Request r) throws Failure, JSONException {
        PhoneRequest request = confirmed(r, "delete_account");
        store.accounts.remove(request.login);
        store.sessions.values().removeIf(request.login::equals);
        store.refreshTokens.values().removeIf(request.login::equals);
        return new JSONObject();
    }

    /**
     * Checks the code of a phone check (the value is a token for changing the phone) or of a new
     * phone (which becomes the account's; the value is the phone).
     */
    private Object checkCode(Request r) throws Failure, JSONException {
        boolean verify = r.path.endsWith("/verify");
        PhoneRequest request = confirmed(r, verify ? "change_phone" : "check_phone");
        if (verify) {
            own(r).phone = request.phone;
            return new JSONObject().put("value", request.phone);
        }
        String proof = MailStore.randomToken();
        store.phoneRequests.put(proof, new PhoneRequest("phone_checked", request.login, request.phone));
        return new JSONObject().put("value", proof);
    }

    private Object changePhone(Request r) throws Failure, JSONException {
        PhoneRequest checked = store.phoneRequests.get(r.required("token"));
        if (checked == null || !checked.target.equals("phone_checked") || !checked.login.equals(own(r).login)) {
            throw new Failure(400, new JSONObject().put("error", "INVALID_TOKEN").put("description", "The old phone is not confirmed"));
        }
        String phone = r.required("phone");
        if (!phone.matches("\\+?[0-9]{7,15}")) {
            throw new Failure(400, new JSONObject().put("error", "INVALID_PHONE").put("description", "Not a phone number"));
        }
        store.phoneRequests.remove(r.param("token"));
        return call(r, "change_phone", phone);
    }

    /**
     * Calls the phone of a request under way again; the request gets a new token and code.
     */
    private Object callAgain(Request r) throws Failure, JSONException {
        PhoneRequest request = store.phoneRequests.remove(r.required("token"));
        String target = r.params.getOrDefault("target", "").toLowerCase(Locale.ROOT);
        if (request == null || !request.login.equals(own(r).login) || !request.target.equals(target)) {
            throw new Failure(400, new JSONObject().put("error", "INVALID_TOKEN").put("description", "No such request"));
        }
        return call(r, request.target, request.phone);
    }
}
