package ru.pelraro.ui.fragments.mailbox;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.BaseAccessEvent;

/**
 * Base of the mailbox screens' fragments: their access-checked work runs as access events
 * through the host activity.
 */
public abstract class BaseMailboxFragment extends AbstractAccessFragment implements TransitionEventHost {

    /**
     * Runs the event while the fragment is attached; it is kept across the fragment's recreation.
     */
    public void performAccessEvent(BaseAccessEvent event) {
        executeEvent(event);
    }

    /**
     * Tells the user on the screen's snackbar that there is no network.
     */
    protected void showNetworkUnavailable(MailboxViewFragment screen) {
        screen.onDialogOption(new SearchDialogOption().setMessage(getString(R.string.mapp_restore_inet)).setDuration(3000));
    }
}
