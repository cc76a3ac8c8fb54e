package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import aol.mail.login.app.R;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;

/**
 * Signs an account in on the auth server: a POST of the login and password (form) to
 * {@code /api/v1/auth/login}, with the token type wanted. The server answers 200 with
 * {@code {"login": ..., "token": ...}}: OK with an {@link AuthorizeResult}; 403 for a wrong login
 * or password: ERROR_INVALID_LOGIN; anything else, or no answer: ERROR.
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
                .getUrlBuilder(null).appendEncodedPath("api/v1/auth/login").build();
        Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("login", params.getLogin())
                .appendQueryParameter("password", params.getPassword())
                .appendQueryParameter("token_type", params.getTokenType());
        if (params.getServerParameters() != null) {
            form.appendQueryParameter("server", params.getServerParameters().getHost())
                    .appendQueryParameter("port", String.valueOf(params.getServerParameters().getPort()));
        }
        Response response = performRequest(url, Collections.<String, String>emptyMap(),
                new FormBody(form.build().getEncodedQuery()));
        if (response.getStatusCode() == 200) {
            try {
                JSONObject json = new JSONObject(response.getResponseBody());
                return new CommandStatus.OK<>(new AuthorizeResult(json.getString("login"), params.getPassword(),
                        params.getTokenType(), json.getString("token")));
            } catch (JSONException e) {
                return new CommandStatus.ERROR<>(e);
            }
        }
        if (response.getStatusCode() == 403) {
            return new NetworkCommandStatus.ERROR_INVALID_LOGIN();
        }
        return new CommandStatus.ERROR<>(response.getError());
    }

    public static class Params {

        private final String login;
        private final String password;
        private final String tokenType;
        private final MailServerParameters serverParameters;

        public Params(String login, String password, String tokenType, MailServerParameters serverParameters) {
            this.login = login;
            this.password = password;
            this.tokenType = tokenType;
            this.serverParameters = serverParameters;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public String getTokenType() {
            return tokenType;
        }

        public MailServerParameters getServerParameters() {
            return serverParameters;
        }
    }

    /**
     * A signed-in account: its login as the server spells it, its password, and its token of the
     * requested type.
     */
    public static class AuthorizeResult {

        private final String login;
        private final String password;
        private final String tokenType;
        private final String token;

        public AuthorizeResult(String login, String password, String tokenType, String token) {
            this.login = login;
            this.password = password;
            this.tokenType = tokenType;
            this.token = token;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public String getTokenType() {
            return tokenType;
        }

        public String getToken() {
            return token;
        }
    }
}
