/*
 * Puts a contact chooser into the write layout's container on a fresh start: the SMS chooser when
 * the extra "sms" is true, otherwise the email one. Both are RegShareChooserFragment types.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;


import aol.mail.login.app.R;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.RegShareChooserFragment;
import ru.pelraro.ui.fragments.mailbox.RegShareEmailChooserFragment;
import ru.pelraro.ui.fragments.mailbox.RegShareSmsChooserFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Invites friends: shows the contacts to pick, by email, or by text message when the extra "sms"
 * is true.
 */
@LogConfig(logLevel = Level.D, logTag = "InviteFriendsActivity")
public class InviteFriendsActivity extends BaseMailActivity {

    private static final Log LOG = Log.getLog(InviteFriendsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_activity);
        // Skipped after recreation, because the fragment manager restores the chooser already
        // added, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            RegShareChooserFragment fragment = getIntent().getBooleanExtra("sms", false)
                    ? new RegShareSmsChooserFragment() : new RegShareEmailChooserFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.write_container, fragment).commit();
        }
    }
}
