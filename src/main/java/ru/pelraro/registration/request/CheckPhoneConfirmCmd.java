package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Confirms a phone with the code of the server's call: OK carries the phone token that the
 * registration takes; ERROR with PHONE_NOT_CONFIRMED a wrong code.
 */
public class CheckPhoneConfirmCmd extends RegistrationServerCmd<String[]> {

    public CheckPhoneConfirmCmd(Context context, String token, String code) {
        super(context, new String[]{token, code});
    }

    @Override
    protected String getPath() {
        return "api/v1/signup/phone/confirm";
    }

    @Override
    protected void addFields(Uri.Builder form) {
        form.appendQueryParameter("token", nonNull(getParams()[0]))
                .appendQueryParameter("code", nonNull(getParams()[1]));
    }

    @Override
    protected Object readBody(JSONObject body) {
        return body.optString("phone_token");
    }
}
