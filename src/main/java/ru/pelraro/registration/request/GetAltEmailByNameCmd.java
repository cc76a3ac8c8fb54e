/*
 * Asks the registration server, through RegistrationServerCmd's form POST, for free addresses
 * built from the first and last names, the wanted address and the phone token. The base class
 * builds the request from getPath and addFields, and calls readBody only when the answer's status
 * is 200.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the registration server for free addresses made of the names (and the address wanted):
 * OK with the list of addresses.
 */
public class GetAltEmailByNameCmd<P extends GetAltEmailByNameCmd.Params> extends RegistrationServerCmd<P> {

    public GetAltEmailByNameCmd(Context context, P params) {
        super(context, params);
    }

    @Override
    protected String getPath() {
        return "api/v1/signup/email/alternatives";
    }

    @Override
    protected void addFields(Uri.Builder form) {
        // nonNull sends a missing name, address or token as an empty value, so each field is
        // always present in the form.
        form.appendQueryParameter("first_name", nonNull(getParams().getAccountData().getFirstName()))
                .appendQueryParameter("last_name", nonNull(getParams().getAccountData().getLastName()))
                .appendQueryParameter("email", nonNull(getParams().getAccountData().getEmail()))
                .appendQueryParameter("phone_token", nonNull(getParams().getPhoneToken()));
    }

    @Override
    protected Object readBody(JSONObject body) throws JSONException {
        List<String> emails = new ArrayList<>();
        // getJSONArray throws when "emails" is missing or is not an array, and the base class
        // turns that into ERROR with no list. An empty array is OK with an empty list.
        JSONArray items = body.getJSONArray("emails");
        for (int i = 0; i < items.length(); i++) {
            emails.add(items.getString(i));
        }
        return emails;
    }

    /**
     * Carries the same account data and phone token as CheckEmailCmd.Params, as the type that the
     * fragment's factory returns.
     */
    public static class Params extends CheckEmailCmd.Params {

        public Params(ru.pelraro.registration.ui.AccountData accountData, String phoneToken) {
            super(accountData, phoneToken);
        }
    }
}
