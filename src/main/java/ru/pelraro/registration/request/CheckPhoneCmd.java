package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Asks the registration server to confirm a phone for a new mailbox: the server calls it, and
 * the last digits of the calling number are the code. OK carries the request's token (for
 * {@link CheckPhoneConfirmCmd}); ERROR with PHONE_NOT_CONFIRMED a number it can't call.
 */
public class CheckPhoneCmd extends RegistrationServerCmd<String> {

    public CheckPhoneCmd(Context context, String phone) {
        super(context, phone);
    }

    @Override
    protected String getPath() {
        return "api/v1/signup/phone/call";
    }

    @Override
    protected void addFields(Uri.Builder form) {
        form.appendQueryParameter("phone", nonNull(getParams()));
    }

    @Override
    protected Object readBody(JSONObject body) {
        return body.optString("token");
    }
}
