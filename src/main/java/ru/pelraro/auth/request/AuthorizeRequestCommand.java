package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;

import ru.pelraro.auth.TokenTypeUtil;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;

/**
 * Signs an account in on the auth server: a POST of the login and password (form, grant_type
 * password) to {@code /api/v1/auth/token}. The server answers {@code {"status": code, "body": data}};
 * 200 with {@code {"login", "access_token", "mpop_token", "refresh_token"}} is OK with an
 * {@link AuthorizeResult} that holds the token of each of the app's token types; 401 or 403 (a
 * wrong login or password) is ERROR_INVALID_LOGIN; anything else, or no answer, ERROR.
 */
public class AuthorizeRequestCommand extends NetworkCommand<AuthorizeRequestCommand.Params, CommandStatus<?>> {

    private final Context context;

    public AuthorizeRequestCommand(Context context, Params params) {
        super(params);
        this.context = context.getApplicationContext();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        Params params = getParams();
        Uri url = new HostProvider(context, "auth", R.string.auth_default_scheme, R.string.auth_default_host)
                .getUrlBuilder(null).appendEncodedPath("api/v1/auth/token").build();
        Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("grant_type", "password")
                .appendQueryParameter("login", params.getLogin())
                .appendQueryParameter("password", params.getPassword());
        if (params.getServerParameters() != null) {
            form.appendQueryParameter("server", params.getServerParameters().getHost())
                    .appendQueryParameter("port", String.valueOf(params.getServerParameters().getPort()));
        }
        Response response = performRequest(url, Collections.<String, String>emptyMap(),
                new FormBody(form.build().getEncodedQuery()));
        if (response.getStatusCode() != 200) {
            return new CommandStatus.ERROR<>(response.getError());
        }
        try {
            JSONObject answer = new JSONObject(response.getResponseBody());
            int status = answer.getInt("status");
            if (status == 401 || status == 403) {
                return new NetworkCommandStatus.ERROR_INVALID_LOGIN();
            }
            if (status != 200) {
                return new CommandStatus.ERROR<>(answer.opt("body"));
            }
            JSONObject body = answer.getJSONObject("body");
            Map<String, String> tokens = new LinkedHashMap<>();
            tokens.put(TokenTypeUtil.buildTokenType("ru.pelraro.mailapp", "ru.pelraro.oauth2.access"),
                    body.getString("access_token"));
            tokens.put("ru.pelraro.mpop.token", body.getString("mpop_token"));
            tokens.put("ru.pelraro", body.getString("mpop_token"));
            return new CommandStatus.OK<>(new AuthorizeResult(body.optString("login", params.getLogin()),
                    params.getPassword(), tokens));
        } catch (JSONException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    public static class Params {

        private final String login;
        private final String password;
        private final MailServerParameters serverParameters;

        public Params(String login, String password, MailServerParameters serverParameters) {
            this.login = login;
            this.password = password;
            this.serverParameters = serverParameters;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public MailServerParameters getServerParameters() {
            return serverParameters;
        }
    }

    /**
     * A signed-in account: its login as the server spells it, its password, and its token of
     * each token type.
     */
    public static class AuthorizeResult {

        private final String login;
        private final String password;
        private final Map<String, String> tokens;

        public AuthorizeResult(String login, String password, Map<String, String> tokens) {
            this.login = login;
            this.password = password;
            this.tokens = tokens;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public Map<String, String> getTokens() {
            return tokens;
        }

        /**
         * The token of the type; null for a type the server gave none of.
         */
        public String getToken(String tokenType) {
            return tokens.get(tokenType);
        }
    }
}
