package ru.pelraro.ui.writemail;

import android.support.v4.app.Fragment;

import ru.pelraro.ui.fragments.mailbox.newmail.FeedbackFragment;

/**
 * Writes a mail to support with the device's and the app's details.
 */
public class FeedbackActivity extends WriteActivity {

    @Override
    protected Fragment createFragment() {
        return FeedbackFragment.newInstance();
    }
}
