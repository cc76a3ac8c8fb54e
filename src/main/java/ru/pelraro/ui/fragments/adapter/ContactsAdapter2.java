/*
 * Holds its own list of the contacts, while the picked state lives in each Contact's selected
 * flag. selectAll and getSelectedContacts read and write that flag, and getView shows it in the
 * checkbox. getView reuses convertView when it is given and sets every field again, so a recycled
 * row shows nothing of the contact it showed before.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.contact.Contact;

/**
 * The device's contacts to pick from: a row shows the name, the address or phone and whether the
 * contact is picked.
 */
public class ContactsAdapter2 extends BaseAdapter {

    private final Context context;
    private final List<Contact> contacts = new ArrayList<>();

    public ContactsAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Copies the references, so the Contact objects are shared with the caller and flags set here
     * show through the caller's objects too.
     */
    public void setContacts(List<Contact> newContacts) {
        contacts.clear();
        contacts.addAll(newContacts);
        notifyDataSetChanged();
    }

    public void clear() {
        contacts.clear();
        notifyDataSetChanged();
    }

    /**
     * Notifies so the visible checkboxes are drawn checked.
     */
    public void selectAll() {
        for (Contact contact : contacts) {
            contact.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in display order, and it is empty when nothing is picked.
     */
    public List<Contact> getSelectedContacts() {
        List<Contact> selected = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                selected.add(contact);
            }
        }
        return selected;
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids don't follow a contact across setContacts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is none to reuse.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.reg_share_contact_item, parent, false);
        Contact contact = getContact(position);
        ((TextView) view.findViewById(R.id.contact_name)).setText(contact.getDisplayName());
        ((TextView) view.findViewById(R.id.contact_data)).setText(contact.getConnectData());
        ((CheckBox) view.findViewById(R.id.contact_checkbox)).setChecked(contact.isSelected());
        return view;
    }
}
