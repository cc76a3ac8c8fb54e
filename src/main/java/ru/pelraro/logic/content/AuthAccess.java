/*
 * Checks that a mailbox context can act for an account stored on the device. check takes the
 * context's profile and throws AuthAccessException, which carries that profile, unless the
 * profile's login is non-empty and equals the name of an account of the type looked up in
 * AccountManager.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * Passes when the mailbox has a profile whose account is on the device.
 */
public class AuthAccess {

    private final Context context;
    private final MailboxContext mailboxContext;

    public AuthAccess(Context context, MailboxContext mailboxContext) {
        this.context = context;
        this.mailboxContext = mailboxContext;
    }

    public void check() throws AuthAccessException {
        MailboxProfile profile = mailboxContext == null ? null : mailboxContext.getProfile();
        // A null context, a null profile, an empty login and a login with no matching account all
        // fail the same way. The exception's profile is null only in the first two cases.
        if (profile == null || TextUtils.isEmpty(profile.getLogin()) || !hasAccount(profile.getLogin())) {
            throw new AuthAccessException(profile);
        }
    }

    private boolean hasAccount(String login) {
        // Logins match account names exactly and case-sensitively. The first match ends the scan,
        // and no accounts of this type gives false.
        for (Account account : AccountManager.get(context).getAccountsByType("aol.mail.login.app")) {
            if (login.equals(account.name)) {
                return true;
            }
        }
        return false;
    }

    public static class AuthAccessException extends AccessibilityException {
        private static final long serialVersionUID = 1390214455981231416L;
        private final MailboxProfile profile;

        public AuthAccessException(MailboxProfile profile) {
            // The message names the login, or shows null when there is no profile.
            super("No authorized account for " + (profile == null ? null : profile.getLogin()));
            this.profile = profile;
        }

        /**
         * The profile that is not authorized; null when the mailbox has no profile.
         */
        public MailboxProfile getProfile() {
            return profile;
        }
    }
}
