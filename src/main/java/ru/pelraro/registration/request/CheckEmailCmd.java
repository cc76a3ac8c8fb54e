package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import ru.pelraro.registration.ui.AccountData;

/**
 * Asks the registration server whether the address of the new mailbox is free: OK when it is;
 * ERROR with EMAIL_EXISTS when it is taken, EMAIL_INVALID when it can't be an address.
 */
public class CheckEmailCmd<P extends CheckEmailCmd.Params> extends RegistrationServerCmd<P> {

    public CheckEmailCmd(Context context, P params) {
        super(context, params);
    }

    @Override
    protected String getPath() {
        return "api/v1/signup/email/check";
    }

    @Override
    protected void addFields(Uri.Builder form) {
        form.appendQueryParameter("email", nonNull(getParams().getAccountData().getEmail()))
                .appendQueryParameter("phone_token", nonNull(getParams().getPhoneToken()));
    }

    @Override
    protected Object readBody(JSONObject body) {
        return getParams().getAccountData().getEmail();
    }

    public static class Params {

        private final AccountData accountData;
        private final String phoneToken;

        public Params(AccountData accountData, String phoneToken) {
            this.accountData = accountData;
            this.phoneToken = phoneToken;
        }

        public AccountData getAccountData() {
            return accountData;
        }

        public String getPhoneToken() {
            return phoneToken;
        }
    }
}
