/*
 * The card's data travels as a serializable ContactInfo in the fragment's arguments, and
 * onCreateView reads it back to fill the name and address and to show or hide the mute icon.
 */
package ru.pelraro.ui.contact_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

import aol.mail.login.app.R;

/**
 * The card of a contact from a mail's header: its name and address, and whether its mails are
 * muted.
 */
public class ContactInfoFragment extends Fragment {

    /**
     * Arguments survive re-creation of the fragment, unlike fields set on the instance, so the
     * contact is kept there.
     */
    public static ContactInfoFragment newInstance(ContactInfo info) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("contactInfo", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_info, container, false);
        // Requires a non-null contact under the same key that newInstance stores.
        ContactInfo info = (ContactInfo) getArguments().getSerializable("contactInfo");
        ((TextView) view.findViewById(R.id.contact_name)).setText(info.getName());
        ((TextView) view.findViewById(R.id.contact_email)).setText(info.getEmail());
        // GONE rather than INVISIBLE, so an unmuted contact leaves no empty space.
        view.findViewById(R.id.mute_icon).setVisibility(info.isMuted() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Immutable and serializable, so it can pass through intents and bundles.
     */
    public static class ContactInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String email;
        /**
         * Carried along but not shown on the card.
         */
        private final String account;
        private final String name;
        private final boolean muted;

        public ContactInfo(String email, String account, String name, boolean muted) {
            this.email = email;
            this.account = account;
            this.name = name;
            this.muted = muted;
        }

        public String getEmail() {
            return email;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public boolean isMuted() {
            return muted;
        }
    }
}
