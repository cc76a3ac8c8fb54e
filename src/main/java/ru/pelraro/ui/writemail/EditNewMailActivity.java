package ru.pelraro.ui.writemail;

import android.support.v4.app.Fragment;

import ru.pelraro.ui.fragments.mailbox.newmail.EditNewMailFragment;

/**
 * Writes a saved mail again: its params' id comes in the extra "send_mail_persist_params_id",
 * its account in "account".
 */
public class EditNewMailActivity extends WriteActivity {

    @Override
    protected Fragment createFragment() {
        return EditNewMailFragment.newInstance(getIntent().getExtras());
    }
}
