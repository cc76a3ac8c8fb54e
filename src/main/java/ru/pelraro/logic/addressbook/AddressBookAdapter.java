package ru.pelraro.logic.addressbook;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The address book's mail addresses, suggested as the user types (those starting with the typed
 * text).
 */
public class AddressBookAdapter extends ArrayAdapter<String> {

    public AddressBookAdapter(Context context, List<String> addresses) {
        super(context, android.R.layout.simple_dropdown_item_1line, addresses);
    }
}
