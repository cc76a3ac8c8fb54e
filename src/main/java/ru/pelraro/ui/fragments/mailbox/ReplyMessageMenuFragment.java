/*
 * Reply menu for the active message view: replying is allowed only when the host's active
 * MailViewFragment exists and has multiple recipients. The host is resolved with
 * ActivityUtils.cast on attach and cleared on detach.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;

import ru.pelraro.ui.MailViewHost;
import ru.pelraro.utils.ActivityUtils;

public class ReplyMessageMenuFragment extends MailViewMenuFragment {
    private MailViewHost mailViewHost;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mailViewHost = ActivityUtils.cast(activity, MailViewHost.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mailViewHost = null;
    }

    @Override
    protected boolean canReply() {
        return getMailViewFragment() != null && getMailViewFragment().hasMultipleRecipients();
    }

    private MailViewFragment getMailViewFragment() {
        return mailViewHost.getActiveMailViewFragment();
    }
}
