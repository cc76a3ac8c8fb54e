/*
 * SMS variant of the share chooser: it loads address-book phone entries, sends the selection with
 * a ShareSmsCommand, and tracks view and send analytics events tagged with Type "Sms". Its nested
 * loader reads phone rows sorted by name and keeps only numbers made of digits and common
 * separators, storing each number as the contact's connect data.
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
import java.util.regex.Pattern;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.cmd.server.ShareSmsCommand;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.mailbox.cmd.MailCommand;

public class RegShareSmsChooserFragment extends RegShareChooserFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Analytics
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Outside an attached state an AnalyticsContext fills the variable and the check below
        // skips tracking.
        final ContextWrapper context =  isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> map = new LinkedHashMap<>();
        map.put("Type", "Sms");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Social_Links_View", map);
        }

        return result;
    }
    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        // The id and args are not used.
        return new SmsContactsLoader(getActivity());
    }

    @Override
    protected MailCommand createShareCommand(List<Contact> contacts) {
        // Hands the selected contacts, current profile and intent message type to the SMS share
        // command.
        return new ShareSmsCommand(getActivity().getApplicationContext(),
                new ShareSmsCommand.Params(getDataSource(), contacts, getMessageType()));
    }

    @Override
    protected String getLabel() {
        String label = getActivity().getIntent().getStringExtra(getString(R.string.extra_sms_fragment_label_key));
        if (label == null) {
            // Fallback label is built from the SMS template and the main domain string.
            label = getString(R.string.reg_share_chooser_sms_label, getString(R.string.main_domain));
        }
        return label;
    }

    @Analytics
    @Override
    protected void send() {
        super.send();
        // Tracked after super.send returns, even when the selection was rejected.
        final ContextWrapper context =  isAdded() ? getActivity() : new AnalyticsContext();

        Map<String, String> map = new LinkedHashMap<>();
        map.put("Type", "Sms");
        map.put("Action", "Send");
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsTracker.from(context).trackEvent("Social_Links_Action", map);
        }
    }

    @Override
    protected int getSendErrorResId() {
        return R.string.reg_share_sms_error;
    }

    /**
     * Queries the phone data kind and keeps only rows whose number passes isValidPhone.
     */
    protected static class SmsContactsLoader extends ContactsLoader {

        /**
         * With matches() the whole string must be an optional leading plus followed by one or more
         * digits, dots, spaces, parentheses or hyphens. For example, "+1 (800) 555-01.23" passes,
         * while "555-0123 ext 4" fails on the letters.
         */
        private final Pattern phonePattern = Pattern.compile("^\\+?[0-9. ()-]+?");

        public SmsContactsLoader(Context context) {
            super(context);
        }

        boolean isValidPhone(String target) {
            // Null and empty values are rejected before the pattern is applied.
            if (TextUtils.isEmpty(target)) return false;
            return phonePattern.matcher(target).matches();
        }

        @Override
        protected Collection<Contact> readContacts(Cursor cursor) {
            // Insertion order keeps the name order from the query, and equal contacts are added
            // only once.
            Set<Contact> result = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                // For the phone content URI, data1 holds the number as stored in the address book.
                String phone = cursor.getString(cursor.getColumnIndex("data1"));
                if (isValidPhone(phone)) {
                    Contact contact = new Contact();
                    contact.setId(cursor.getLong(cursor.getColumnIndex("contact_id")));
                    contact.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
                    contact.setConnectData(phone);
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
            return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        }

        @Override
        protected String getSelection() {
            // Drops null, empty and "-" numbers at query time, before isValidPhone checks the
            // rest.
            return "data1 IS NOT NULL AND data1 != '' AND data1 != '-' ";
        }

        @Override
        protected String getSortOrder() {
            // Sorted case-insensitively by display name, the same order the email chooser uses.
            return "display_name COLLATE NOCASE ASC";
        }

    }
}
