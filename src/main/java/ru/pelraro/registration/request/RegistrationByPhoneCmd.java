package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.registration.ui.AccountData;

/**
 * Registers the new mailbox with the phone that a call confirmed (its phone token): the address,
 * the names and the device check's result go to the registration server, which creates the
 * account. OK carries an {@link AuthorizeRequestCommand.AuthorizeResult} with the address and the
 * password the server gave (no tokens: the app signs in with them); ERROR the faults found.
 */
public class RegistrationByPhoneCmd extends RegistrationServerCmd<AccountData> {

    private final String phoneToken;

    public RegistrationByPhoneCmd(Context context, AccountData accountData, String phoneToken) {
        super(context, accountData);
        this.phoneToken = phoneToken;
    }

    @Override
    protected String getPath() {
        return "api/v1/signup/phone";
    }

    @Override
    protected void addFields(Uri.Builder form) {
        form.appendQueryParameter("email", nonNull(getParams().getEmail()))
                .appendQueryParameter("first_name", nonNull(getParams().getFirstName()))
                .appendQueryParameter("last_name", nonNull(getParams().getLastName()))
                .appendQueryParameter("phone_token", nonNull(phoneToken))
                .appendQueryParameter("jws", nonNull(getParams().getJwsVerification()));
    }

    @Override
    protected Object readBody(JSONObject body) throws JSONException {
        return new AuthorizeRequestCommand.AuthorizeResult(body.getString("login"), body.getString("password"),
                Collections.<String, String>emptyMap());
    }
}
