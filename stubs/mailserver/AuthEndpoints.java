package mailserver;

import org.json.JSONException;
import org.json.JSONObject;

import mailserver.MailServer.Request;

/**
 * The sign-in paths of the mail server stand-in beside the token path (UserEndpoints): whether a
 * login may sign in with a code sent to the account's phone.
 */
class AuthEndpoints {

    private final MailStore store;

    private AuthEndpoints(MailStore store) {
        this.store = store;
    }

    static void register(MailServer server) {
        AuthEndpoints e = new AuthEndpoints(server.getStore());
        server.open("/api/v1/auth/code", e::codeAuth);
    }

    /**
     * Available for an account of the server that has a phone to send the code to.
     */
    private Object codeAuth(Request r) throws MailServer.Failure, JSONException {
        MailStore.Account account = store.account(r.required("login").trim());
        return new JSONObject().put("available", account != null && account.phone != null);
    }
}
