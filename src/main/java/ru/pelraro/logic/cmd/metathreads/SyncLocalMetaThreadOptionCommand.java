/*
 * Writes one boolean per login into the application's default shared preferences and returns that
 * same value as the OK data. The command only writes; it reads nothing back.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Makes the account's stored meta threads option the given one (kept in the default preferences
 * under "meta_threads_enabled_" + login). The result is OK with the option.
 */
public class SyncLocalMetaThreadOptionCommand extends MailCommand<SyncLocalMetaThreadOptionCommand.Params, CommandStatus<?>> {

    private final Context context;

    public SyncLocalMetaThreadOptionCommand(Context context, Params params) {
        super(params);
        // Keeps the application context rather than the one passed in, so a command that is held
        // longer does not keep a screen's context alive.
        this.context = context.getApplicationContext();
    }

    private static String getKey(String login) {
        // One key per account, so accounts keep separate values. For example, login "user" gives
        // the key "meta_threads_enabled_user".
        return "meta_threads_enabled_" + login;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        // commit writes synchronously, so by the time OK is returned the edit has been handed to
        // storage.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(getKey(getParams().getLogin()), getParams().isEnabled()).commit();
        return new CommandStatus.OK<>(getParams().isEnabled());
    }

    public static class Params {

        private final String login;
        private final boolean enabled;

        public Params(String login, boolean enabled) {
            this.login = login;
            this.enabled = enabled;
        }

        public String getLogin() {
            return login;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
