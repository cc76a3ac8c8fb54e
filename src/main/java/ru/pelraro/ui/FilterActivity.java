package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import aol.mail.login.app.R;

import ru.pelraro.ui.fragments.mailbox.EditFilterFragment;
import ru.pelraro.ui.fragments.mailbox.FiltersSettingsFragment;
import ru.pelraro.ui.fragments.mailbox.NewFilterFragment;

/**
 * The mail filters of an account ("account_name"): their list; with the add-filter action the form
 * of a new filter (senders from "from_emails"), with a "filter_id" that filter's form.
 */
public class FilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity);
        addFragment(R.id.fragment_container, createFragment(getIntent()));
    }

    private Fragment createFragment(Intent intent) {
        String accountName = intent.getStringExtra("account_name");
        if (getString(R.string.action_add_filter).equals(intent.getAction())) {
            return NewFilterFragment.newInstance(accountName, intent.getStringArrayExtra("from_emails"));
        }
        if (intent.hasExtra("filter_id")) {
            return EditFilterFragment.newInstance(accountName, intent.getIntExtra("filter_id", 0));
        }
        return FiltersSettingsFragment.newInstance(accountName);
    }
}
