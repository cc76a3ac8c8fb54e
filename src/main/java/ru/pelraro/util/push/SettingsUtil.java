package ru.pelraro.util.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.pushfilters.CommitPushFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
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
        commitFilters(context.getApplicationContext());
    }

    /**
     * The filters sent are committed: their actions up to the last one read can no longer be
     * rolled back (as a load of the folders' filter items does to the others).
     */
    private static void commitFilters(final Context context) {
        new LoadFiltersDbCommand(context).execute(Arbiter.from(context)).observe(CommandExecutors.background(),
                new CommandObserver<Object>() {
                    @Override
                    public void onDone(Object result) {
                        FilterAccessor accessor = (FilterAccessor) ((DatabaseCommand.Result) result).getValue();
                        new CommitPushFiltersDbCommand(context, accessor.getLastActionId()).execute(Arbiter.from(context));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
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
