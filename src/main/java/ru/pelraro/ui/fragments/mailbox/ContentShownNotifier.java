package ru.pelraro.ui.fragments.mailbox;

/**
 * Once a mail's body shows, the mail has been seen: its notification goes if the screen shows
 * that mail.
 */
class ContentShownNotifier {

    static void notifyShown(MailViewFragment fragment) {
        fragment.clearNotificationIfRead();
    }
}
