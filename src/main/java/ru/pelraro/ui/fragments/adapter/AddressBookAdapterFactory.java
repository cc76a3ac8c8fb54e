/*
 * Builds an address suggestion adapter from the contacts cached by the address book fragment. The
 * contacts' addresses are gathered in first-seen order, skipping empty ones and duplicates. The
 * adapter is filtered by the typed text when there is any.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.addressbook.AddressBookAdapter;
import ru.pelraro.ui.fragments.DataLoader;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;

/**
 * Makes the suggestions of an address field from the contacts the address book loaded, filtered
 * by the text already typed.
 */
public final class AddressBookAdapterFactory {

    private AddressBookAdapterFactory() {
    }

    public static AddressBookAdapter create(Context context, DataLoader dataLoader, String query) {
        List<String> addresses = new ArrayList<>();
        // This is null when the address book has not loaded its contacts; the adapter then starts
        // with no addresses.
        List<Contact> contacts = AddressBookFragment.getContactsCache();
        if (contacts != null) {
            for (Contact contact : contacts) {
                // contains is a linear check, so duplicates are removed while the first occurrence
                // of each address keeps its position.
                if (!TextUtils.isEmpty(contact.getConnectData()) && !addresses.contains(contact.getConnectData())) {
                    addresses.add(contact.getConnectData());
                }
            }
        }
        AddressBookAdapter adapter = new AddressBookAdapter(context, addresses);
        // A null or empty query leaves the list unfiltered. Android's Filter.filter runs
        // asynchronously, so the filtered rows arrive after this returns.
        if (!TextUtils.isEmpty(query)) {
            adapter.getFilter().filter(query);
        }
        return adapter;
    }
}
