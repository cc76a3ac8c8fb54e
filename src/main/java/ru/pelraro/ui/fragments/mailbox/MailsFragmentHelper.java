/*
 * Static prepare entry point for a non-null mails fragment; its body does nothing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

public final class MailsFragmentHelper {
    public static void prepare(@NonNull MailsFragment mailsFragment) {
    }
}
