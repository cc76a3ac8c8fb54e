package ru.pelraro.logic.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Keeps the helpers of each account in the preferences file "helpers_" + login.
 */
@LogConfig(logLevel = Level.D, logTag = "HelpersRepositoryImpl")
public class HelpersRepositoryImpl implements HelpersRepository {

    private static final Log log = Log.getLog(HelpersRepositoryImpl.class);

    private final Context context;

    public HelpersRepositoryImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HelpersRepositoryImpl from(Context context) {
        return Locator.from(context).locate(HelpersRepositoryImpl.class);
    }

    /**
     * @return the helper, or null when the account has never stored it
     */
    public synchronized Helper getHelper(MailboxContext mailboxContext, int index) {
        SharedPreferences prefs = prefs(mailboxContext);
        if (!prefs.contains(enabledKey(index)) && !prefs.contains(shownKey(index))) {
            return null;
        }
        return new Helper(prefs.getBoolean(enabledKey(index), false), prefs.getBoolean(shownKey(index), false));
    }

    public synchronized void saveHelper(MailboxContext mailboxContext, HelperUpdate update) {
        SharedPreferences.Editor editor = prefs(mailboxContext).edit();
        if (update.getEnabled() != null) {
            editor.putBoolean(enabledKey(update.getIndex()), update.getEnabled());
        }
        if (update.getShown() != null) {
            editor.putBoolean(shownKey(update.getIndex()), update.getShown());
        }
        editor.apply();
    }

    /**
     * The helpers are kept on this device only: no server command for helpers is in the app, so
     * there is nothing to exchange.
     */
    @Override
    public void sync(MailboxContext mailboxContext) {
        log.d("Helpers of " + mailboxContext.getProfile().getLogin() + " are kept on the device");
    }

    private SharedPreferences prefs(MailboxContext mailboxContext) {
        return context.getSharedPreferences("helpers_" + mailboxContext.getProfile().getLogin(), Context.MODE_PRIVATE);
    }

    private static String enabledKey(int index) {
        return index + "_enabled";
    }

    private static String shownKey(int index) {
        return index + "_shown";
    }
}
