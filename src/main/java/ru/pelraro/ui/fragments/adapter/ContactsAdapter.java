/*
 * Keeps a sorted copy of the contacts and can put a permission row in front of them.
 * getStickyOffset, which is 1 while that row is shown and 0 after hidePermissionItem, is the shift
 * between adapter positions and list indexes, and getItemViewType, getContact, getItemCount and
 * getHeaderId all use it. The factory makes the rows, and onBindViewHolder fills the contact rows.
 * StickyHeaderDecoration asks getHeaderId, getHeaderDrawable and getDividerDrawable to group the
 * rows and draw the letter headers.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.ui.fragments.DataLoader;
import ru.pelraro.ui.fragments.mailbox.StickyHeaderDecoration;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailHelper;

/**
 * The address-book list: a row asking for the contacts permission (until it is hidden), then
 * the contacts by name, each run of one first letter under a sticky letter header. A tap on a
 * contact starts a new mail to it.
 */
public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderDecoration.StickyHeaderAdapter {

    private static final int TYPE_PERMISSION = 0;
    private static final int TYPE_CONTACT = 1;

    private final ContactsAdapterFactory factory;
    private final NewMailHelper newMailHelper;
    private final DataLoader dataLoader;
    private final List<Contact> contacts = new ArrayList<>();
    private boolean permissionItemShown = true;

    public ContactsAdapter(Context context, ContactsAdapterFactory factory, NewMailHelper newMailHelper,
            DataLoader dataLoader) {
        this.factory = factory;
        this.newMailHelper = newMailHelper;
        this.dataLoader = dataLoader;
    }

    /**
     * Copies the given list, so later changes to the caller's list don't show here. The sort
     * ignores case and uses the same name the row shows, so "bob" comes before "Carl".
     */
    public void setContacts(List<Contact> newContacts) {
        contacts.clear();
        contacts.addAll(newContacts);
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                return nameOf(a).compareToIgnoreCase(nameOf(b));
            }
        });
        notifyDataSetChanged();
    }

    public boolean isPermissionItemShown() {
        return permissionItemShown;
    }

    public void hidePermissionItem() {
        if (permissionItemShown) {
            permissionItemShown = false;
            // Notifies only when the row really goes, because every contact position then moves
            // down by one.
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the display name when there is one, else the address or phone.
     */
    private static String nameOf(Contact contact) {
        return contact.getDisplayName() != null ? contact.getDisplayName() : String.valueOf(contact.getConnectData());
    }

    /**
     * Turns an adapter position into a list index: while the permission row is shown, position 1
     * is contacts[0]. Valid only for contact positions.
     */
    private Contact getContact(int position) {
        return contacts.get(position - getStickyOffset());
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the permission row while it is shown, and every other position is a
        // contact.
        return position < getStickyOffset() ? TYPE_PERMISSION : TYPE_CONTACT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_PERMISSION ? factory.createPermissionHolder(parent) : factory.createContactHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The permission row needs no binding, because the factory sets its button's listener when
        // it makes the row.
        if (holder instanceof ContactsAdapterFactory.ContactHolder) {
            final Contact contact = getContact(position);
            ContactsAdapterFactory.ContactHolder contactHolder = (ContactsAdapterFactory.ContactHolder) holder;
            contactHolder.name.setText(nameOf(contact));
            contactHolder.address.setText(contact.getConnectData());
            // The avatar is looked up by both the display name and the address.
            contactHolder.avatar.setImageDrawable(dataLoader.getAvatar(contact.getDisplayName(), contact.getConnectData()));
            // A new listener is set on every bind, so a recycled row never mails the contact it
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newMailHelper.writeTo(contact.getConnectData());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With the row shown and 5 contacts this is 6, and after hiding the row it is 5.
        return getStickyOffset() + contacts.size();
    }

    @Override
    public int getStickyOffset() {
        return permissionItemShown ? 1 : 0;
    }

    /**
     * The first letter of the contact's name; -1 for the permission row.
     */
    @Override
    public int getHeaderId(int position) {
        if (position < getStickyOffset()) {
            // Gives the permission row an id that no letter can have, because letter ids are char
            // codes from 0 to 65535.
            return -1;
        }
        // The char code of the header letter is the group id, so "anna" gives "A" and 65. Every
        // name that does not start with a letter falls under "#".
        return LetterDrawable.firstLetter(nameOf(getContact(position))).charAt(0);
    }

    @Override
    public Drawable getDividerDrawable() {
        return factory.getDividerDrawable();
    }

    @Override
    public Drawable getHeaderDrawable(int position) {
        return factory.createHeaderDrawable(LetterDrawable.firstLetter(nameOf(getContact(position))));
    }
}
