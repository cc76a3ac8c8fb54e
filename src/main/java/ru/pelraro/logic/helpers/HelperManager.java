/*
 * Looks up the stored state of the helper the update names. It saves the update only when nothing
 * was stored yet, when a value set in the update differs from the stored one, or when the update
 * is forced. The listener is called after every update, whether or not anything was saved.
 */
package ru.pelraro.logic.helpers;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Applies helper updates of an account: stores them and applies the setting a helper stands for
 * (the thread helper is the account's threads setting).
 */
@LogConfig(logLevel = Level.D, logTag = "HelperManager")
public class HelperManager {

    private static final Log log = Log.getLog(HelperManager.class);

    private final Context context;

    public HelperManager(Context context) {
        // Only the application context is kept, so a manager made from an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
    }

    public static HelperManager from(Context context) {
        return Locator.from(context).locate(HelperManager.class);
    }

    public void update(MailboxContext mailboxContext, HelperUpdate update, HelperCallbacks.UpdateListener listener) {
        String login = mailboxContext.getProfile().getLogin();
        HelpersRepositoryImpl repository = HelpersRepositoryImpl.from(context);
        Helper helper = repository.getHelper(mailboxContext, update.getIndex());
        // A value left unset in the update is not compared. For example, stored enabled=true with
        // an update of setEnabled(true) and no shown value is unchanged, and nothing is saved
        // unless forced.
        boolean changed = helper == null || update.getEnabled() != null && update.getEnabled() != helper.isEnabled()
                || update.getShown() != null && update.getShown() != helper.isShown();
        if (changed || update.isForced()) {
            repository.saveHelper(mailboxContext, update);
            // A shown-only update to the thread helper leaves the threads setting alone.
            if (update.getIndex() == HelperType.THREAD_HELPER.getIndex() && update.getEnabled() != null) {
                ThreadPreferenceActivity.setThreadsEnabled(context, login, update.getEnabled());
            }
            log.d("Helper " + update.getIndex() + " of " + login + " updated");
        }
        if (listener != null) {
            listener.onUpdated(update);
        }
    }
}
