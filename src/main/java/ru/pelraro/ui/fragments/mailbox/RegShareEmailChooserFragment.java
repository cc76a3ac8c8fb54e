/*
 * Email variant of the share chooser: it loads address-book email entries, sends the selection
 * with a ShareMailCommand, and tracks view and send analytics events tagged with Type "Email". Its
 * nested loader reads the provider's email rows, filtered and sorted by name, into contacts whose
 * connect data is the address.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cmd.server.ShareMailCommand;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.mailbox.cmd.MailCommand;

public class RegShareEmailChooserFragment extends RegShareChooserFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Analytics
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // When the fragment is not attached, an AnalyticsContext fills the variable and the check
        // below skips tracking.
        final ContextWrapper context =  isAdded() ? getActivity() : new AnalyticsContext();

        // Insertion-ordered, so event parameters keep the order in which they are put.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Type", "Email");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Social_Links_View", map);
        }

        return result;
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        // Ignores the id and args; each fragment creates this one loader type.
        return new EmailContactsLoader(getActivity());
    }

    @Override
    protected MailCommand createShareCommand(List<Contact> contacts) {
        // Passes the application context rather than the activity; the message type comes from the
        // launching intent and may be null.
        return new ShareMailCommand(getActivity().getApplicationContext(),
                new ShareMailCommand.Params(getDataSource(), contacts, getMessageType()));
    }

    @Analytics
    @Override
    protected void send() {
        super.send();
        // Runs after super.send returns, so the event is tracked whether or not validation
        // rejected the selection.
        final ContextWrapper context =  isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> map = new LinkedHashMap<>();
        map.put("Type", "Email");
        map.put("Action", "Send");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Social_Links_Action", map);
        }
    }

    @Override
    protected String getLabel() {
        String label = getActivity().getIntent().getStringExtra(getString(R.string.extra_email_fragment_label_key));
        if (label == null) {
            // Fallback label is built from a template filled with the main domain string.
            label = getString(R.string.reg_share_chooser_mail_label, getString(R.string.main_domain));
        }
        return label;
    }

    @Override
    protected int getSendErrorResId() {
        return R.string.reg_share_mail_error;
    }

    /**
     * Queries the email data kind and turns each row with a non-empty address into a contact.
     */
    protected static class EmailContactsLoader extends ContactsLoader {
        public EmailContactsLoader(Context context) {
            super(context);
        }

        @Override
        protected Collection<Contact> readContacts(Cursor cursor) {
            // Insertion order keeps the provider's sort by name, and contacts that are equal are
            // added only once.
            Set<Contact> result = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                // For the email content URI, data1 holds the address; rows whose address is empty
                // are skipped here as well as by the selection.
                String email = cursor.getString(cursor.getColumnIndex("data1"));
                if (!TextUtils.isEmpty(email)) {
                    Contact contact = new Contact();
                    contact.setId(cursor.getLong(cursor.getColumnIndex("contact_id")));
                    contact.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
                    contact.setConnectData(email);
                    result.add(contact);
                }
            }
            return result;
        }

        @Override
        protected String[] getProjection() {
            return new String[]{
                    "contact_id",
                    "display_name",
                    "data1"};
        }

        @Override
        protected Uri getContentUri() {
            return ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        }

        @Override
        protected String getSelection() {
            // Excludes null, empty and "-" addresses at query time.
            return "data1 IS NOT NULL AND data1 != '' AND data1 != '-'";
        }

        @Override
        protected String getSortOrder() {
            // Case-insensitive ascending order by display name.
            return "display_name COLLATE NOCASE ASC";
        }
    }
}
