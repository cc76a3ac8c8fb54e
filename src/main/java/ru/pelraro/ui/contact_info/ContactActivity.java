/*
 * Hosts the contact card fragment, built from the serializable contact in the intent.
 */
package ru.pelraro.ui.contact_info;

import android.os.Bundle;

import aol.mail.login.app.R;
import ru.pelraro.ui.BaseMailActivity;

/**
 * Shows the card of the contact handed under "contactInfo".
 */
public class ContactActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book_activity);
        // On re-creation the fragment manager restores the fragment itself; adding another would
        // stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, ContactInfoFragment.newInstance(
                    (ContactInfoFragment.ContactInfo) getIntent().getSerializableExtra("contactInfo")));
        }
    }
}
