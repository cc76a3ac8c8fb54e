/*
 * Inflates the holders that ContactsAdapter asks for, makes its letter headers as LetterDrawables
 * the size of an avatar, and gives its divider drawable. The permission row's button asks for
 * READ_CONTACTS through the ContentHost, which has to be an Activity for the cast to work. The
 * answer comes back to that activity with REQUEST_READ_CONTACTS.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.ContentHost;

/**
 * Makes the rows, letter headers and dividers of the address-book list. The permission row asks
 * the host activity for the contacts permission.
 */
public class ContactsAdapterFactory {

    /**
     * Request code sent with the permission request and given back with its result, so the
     * activity can tell this request from others.
     */
    static final int REQUEST_READ_CONTACTS = 41;

    private final Context context;
    private final ContentHost contentHost;

    public ContactsAdapterFactory(Context context, ContentHost contentHost) {
        this.context = context;
        this.contentHost = contentHost;
    }

    public ContactHolder createContactHolder(ViewGroup parent) {
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false));
    }

    public RecyclerView.ViewHolder createPermissionHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.contacts_permission_item, parent, false);
        view.findViewById(R.id.contacts_permission_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException when the host is not an Activity.
                ActivityCompat.requestPermissions((Activity) contentHost,
                        new String[]{Permission.READ_CONTACTS.getName()}, REQUEST_READ_CONTACTS);
            }
        });
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract and this row needs no
        // fields of its own.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public Drawable createHeaderDrawable(String letter) {
        // The header letter is as large as an avatar and uses the header text colour. The
        // background colour 0 makes LetterDrawable draw no circle.
        return new LetterDrawable(letter, context.getResources().getDimensionPixelSize(R.dimen.contact_avatar_size),
                ContextCompat.getColor(context, R.color.contacts_header_text), 0);
    }

    public Drawable getDividerDrawable() {
        return ContextCompat.getDrawable(context, R.drawable.contacts_permission_horizontal_divider);
    }

    public static class ContactHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final ImageView avatar;

        /**
         * Looks the views up once, so each bind doesn't search the row again.
         */
        ContactHolder(View view) {
            super(view);
            name = view.findViewById(R.id.contact_name);
            address = view.findViewById(R.id.contact_address);
            avatar = view.findViewById(R.id.contact_avatar);
        }
    }
}
