package ru.pelraro.util.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The accounts whose push settings are registered for this device. No push server is reached
 * here, so the registration is kept on the device (preferences file "push_settings").
 */
@LogConfig(logLevel = Level.D, logTag = "SettingsUtil")
public class SettingsUtil {

    private static final Log log = Log.getLog(SettingsUtil.class);
    private static final String PREFS = "push_settings";
    private static final String KEY_ACCOUNTS = "registered_accounts";

    /**
     * Registers the push settings of every account of the app.
     */
    public static void sendSettingsAllAccounts(Context context) {
        Set<String> logins = new HashSet<>();
        for (Account account : AccountManager.get(context).getAccountsByType(context.getPackageName())) {
            logins.add(account.name);
        }
        prefs(context).edit().putStringSet(KEY_ACCOUNTS, logins).apply();
        log.d("Push settings sent for " + logins.size() + " accounts");
    }

    /**
     * Drops the account's push registration, so it gets no more pushes here.
     */
    public static void unregisterAccount(Context context, MailboxProfile profile) {
        Set<String> logins = new HashSet<>(prefs(context).getStringSet(KEY_ACCOUNTS, new HashSet<String>()));
        logins.remove(profile.getLogin());
        prefs(context).edit().putStringSet(KEY_ACCOUNTS, logins).apply();
        log.d("Push unregistered for " + profile.getLogin());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
