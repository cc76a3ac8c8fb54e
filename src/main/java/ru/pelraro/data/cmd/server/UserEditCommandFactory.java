/*
 * Builds UserEditCommands for name, privacy, login and auto-sync changes, each by putting the
 * given keys and values into one JSON object. The context and mailbox context are shared by every
 * command it makes.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;

/**
 * Makes the {@link UserEditCommand} of each change of the account's user settings.
 */
public class UserEditCommandFactory {

    private final Context context;
    private final MailboxContext mailboxContext;

    public UserEditCommandFactory(Context context, MailboxContext mailboxContext) {
        this.context = context;
        this.mailboxContext = mailboxContext;
    }

    public UserEditCommand createNameCommand(String firstName, String lastName) {
        return create(new String[]{"first_name", "last_name"}, firstName, lastName);
    }

    public UserEditCommand createPrivacyAgreementCommand(boolean accepted) {
        return create(new String[]{"privacy_agreement_accepted"}, accepted);
    }

    public UserEditCommand createLoginEnabledCommand(boolean enabled) {
        return create(new String[]{"login_enabled"}, enabled);
    }

    public UserEditCommand createAutoSyncCommand(boolean autoSync) {
        return create(new String[]{"auto_sync"}, autoSync);
    }

    /**
     * Pairs names[i] with values[i], e.g. createNameCommand("Ann", "Lee") gives
     * {"first_name":"Ann","last_name":"Lee"}. Values beyond the names are ignored, fewer values
     * than names throw ArrayIndexOutOfBoundsException, and a null value leaves its key out because
     * JSONObject.put removes it.
     */
    private UserEditCommand create(String[] names, Object... values) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < names.length; i++) {
                data.put(names[i], values[i]);
            }
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked so the creating methods declare none.
            throw new IllegalArgumentException(e);
        }
        return new UserEditCommand(context, new UserEditCommand.Params(mailboxContext, data));
    }
}
