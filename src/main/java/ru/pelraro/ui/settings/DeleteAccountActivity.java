package ru.pelraro.ui.settings;

import android.os.Bundle;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.DeleteAccountFragment;

/**
 * Deletes the account of the extra "account_login": hosts its screen.
 */
public class DeleteAccountActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment(android.R.id.content, new DeleteAccountFragment());
    }
}
