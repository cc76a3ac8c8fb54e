/*
 * Sends one network command asking the auth server whether a login can sign in by code, and calls
 * back only on a positive answer. requestCodeAuth builds a CheckCodeAuthCommand and executes it
 * through the Arbiter of the application context. It observes completion on the main thread and
 * then reads the command's own result. An HTTP error, a non-200 inner status, bad JSON or a false
 * value leaves the listener uncalled.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import aol.mail.login.app.R;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;

/**
 * Asks the auth server whether a login may sign in with a code sent to it
 * ({@code GET /api/v1/auth/code?login=...}, answer {@code {"status": 200, "body": {"available":
 * true|false}}}); the listener hears only of a yes.
 */
public class CodeAuthHelper {

    public interface CodeAuthListener {
        void onCodeAuthAvailable();
    }

    private final Context context;

    public CodeAuthHelper(Context context) {
        // The application context outlives any screen, so a command that finishes late holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    public void requestCodeAuth(String login, final CodeAuthListener listener) {
        final CheckCodeAuthCommand command = new CheckCodeAuthCommand(context, login);
        command.execute(Arbiter.from(context)).observe(CommandExecutors.mainThread(), new CommandObserver<CommandStatus<?>>() {
            @Override
            public void onComplete() {
                CommandStatus<?> status = command.getResult();
                // Boolean.TRUE.equals is false for null and for false, so only an OK carrying true
                // reaches the listener.
                if (status instanceof CommandStatus.OK && Boolean.TRUE.equals(status.getData())) {
                    listener.onCodeAuthAvailable();
                }
            }
        });
    }

    static class CheckCodeAuthCommand extends NetworkCommand<String, CommandStatus<?>> {

        private final Context context;

        CheckCodeAuthCommand(Context context, String login) {
            super(login);
            this.context = context;
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext commandContext) {
            // appendQueryParameter encodes the login, so "a+b@x" is sent as "a%2Bb%40x".
            Uri url = new HostProvider(context, "auth", R.string.auth_default_scheme, R.string.auth_default_host)
                    .getUrlBuilder(null).appendEncodedPath("api/v1/auth/code")
                    .appendQueryParameter("login", getParams()).build();
            Response response = performRequest(url, Collections.<String, String>emptyMap(), null);
            // A non-200 HTTP code ends as ERROR before the body is parsed.
            if (response.getStatusCode() != 200) {
                return new CommandStatus.ERROR<>(response.getError());
            }
            try {
                JSONObject answer = new JSONObject(response.getResponseBody());
                // The body carries its own status; a 200 HTTP answer with another inner status
                // yields ERROR with the body, or null when "body" is absent (opt).
                if (answer.getInt("status") != 200) {
                    return new CommandStatus.ERROR<>(answer.opt("body"));
                }
                return new CommandStatus.OK<>(answer.getJSONObject("body").getBoolean("available"));
            } catch (JSONException e) {
                // Malformed JSON, or a missing "body" or "available" key, ends as ERROR with the
                // exception, so the listener stays silent.
                return new CommandStatus.ERROR<>(e);
            }
        }
    }
}
