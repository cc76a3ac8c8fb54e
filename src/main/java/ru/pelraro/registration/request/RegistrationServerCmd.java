package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.registration.ui.ErrorValue;

/**
 * A request of the registration server (on the auth host): a form POST to the command's path.
 * The server answers {@code {"status": code, "body": data}}; 200 is OK with what the command
 * reads from the body; a refusal ({@code {"errors": [names]}}) is ERROR with the list of the
 * {@link ErrorValue}s; no answer is ERROR with no list.
 */
abstract class RegistrationServerCmd<P> extends NetworkCommand<P, CommandStatus<?>> {

    private final Context context;

    RegistrationServerCmd(Context context, P params) {
        super(params);
        this.context = context.getApplicationContext();
    }

    protected abstract String getPath();

    protected abstract void addFields(Uri.Builder form);

    protected abstract Object readBody(JSONObject body) throws JSONException;

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        Uri url = new HostProvider(context, "auth", R.string.auth_default_scheme, R.string.auth_default_host)
                .getUrlBuilder(null).appendEncodedPath(getPath()).build();
        Uri.Builder form = new Uri.Builder();
        addFields(form);
        Response response = performRequest(url, Collections.<String, String>emptyMap(),
                new FormBody(form.build().getEncodedQuery()));
        if (response.getStatusCode() != 200) {
            return new CommandStatus.ERROR<>();
        }
        try {
            JSONObject answer = new JSONObject(response.getResponseBody());
            if (answer.getInt("status") == 200) {
                return new CommandStatus.OK<>(readBody(answer.getJSONObject("body")));
            }
            List<ErrorValue> errors = new ArrayList<>();
            JSONArray names = answer.getJSONObject("body").optJSONArray("errors");
            for (int i = 0; names != null && i < names.length(); i++) {
                errors.add(ErrorValue.fromServer(names.getString(i)));
            }
            return new CommandStatus.ERROR<>(errors);
        } catch (JSONException e) {
            return new CommandStatus.ERROR<>();
        }
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
