package ru.pelraro.ui;

import android.os.Bundle;

import aol.mail.login.app.R;

import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;

/**
 * The address book: the account's contacts. Started for a result, a tapped contact's address is
 * handed back ("contact_email").
 */
public class AddressBookActivity extends BaseMailActivity implements ContentHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book_activity);
        addFragment(R.id.fragment_container, AddressBookFragment.newInstance());
    }
}
