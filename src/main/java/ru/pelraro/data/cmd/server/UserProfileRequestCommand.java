package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.UrlPath;

/**
 * Loads the account's profile (the user's names and phone) and keeps it with the account in the
 * system's account store, where the account screens read it.
 */
@UrlPath(segments = {"api", "v1", "user", "profile"})
public class UserProfileRequestCommand extends AccountServerCommand<ServerCommandEmailParams, EmptyResult> {

    public UserProfileRequestCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected EmptyResult onPostExecuteRequest(Response response) throws PostExecuteException {
        JSONObject json = readJson(response);
        AccountDataStore store = Authenticator.getAccountDataStore(getContext());
        Account account = new Account(getLogin(), "aol.mail.login.app");
        store.setUserData(account, "account_key_first_name", json.optString("first_name"));
        store.setUserData(account, "account_key_last_name", json.optString("last_name"));
        store.setUserData(account, "phone_number", json.optString("phone", null));
        return new EmptyResult();
    }
}
