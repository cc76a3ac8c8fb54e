package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Reads the address book of the app's accounts from the app's contacts provider: one contact per
 * stored address. The result is the list, empty when the provider gives nothing.
 */
public class GetContactsCmd extends MailCommand<GetContactsCmd.Params, List<Contact>> {

    private static final String[] PROJECTION = {"_id", "account", "display_name", "email"};

    private final Context context;

    public GetContactsCmd(Context context, Params params) {
        super(params);
        this.context = context.getApplicationContext();
    }

    @Override
    protected List<Contact> onExecute(CommandContext commandContext) {
        Params params = getParams();
        List<Contact> contacts = new ArrayList<>();
        String order = params.byPriority ? "priority DESC" : "display_name COLLATE NOCASE";
        Cursor cursor = context.getContentResolver().query(Contact.CONTENT_URI, PROJECTION, null, null, order);
        if (cursor == null) {
            return contacts;
        }
        Set<String> accounts = params.filter ? getAccounts() : null;
        try {
            while (cursor.moveToNext() && (params.limit <= 0 || contacts.size() < params.limit)) {
                if (accounts == null || accounts.contains(cursor.getString(1))) {
                    Contact contact = new Contact();
                    contact.setId(cursor.getLong(0));
                    contact.setAccount(cursor.getString(1));
                    contact.setDisplayName(cursor.getString(2));
                    contact.setConnectData(cursor.getString(3));
                    contacts.add(contact);
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * The accounts still on the device; contacts left from removed accounts are filtered out.
     */
    private Set<String> getAccounts() {
        Set<String> names = new HashSet<>();
        for (Account account : Authenticator.getAccountManager(context).getAccountsByType("aol.mail.login.app")) {
            names.add(account.name);
        }
        return names;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    public static class Params {
        private final int limit;
        private final boolean byPriority;
        private final boolean filter;

        /**
         * @param limit      at most this many contacts; 0 for all
         * @param byPriority the most used first, rather than by name
         * @param filter     only contacts of the accounts still on the device
         */
        public Params(int limit, boolean byPriority, boolean filter) {
            this.limit = limit;
            this.byPriority = byPriority;
            this.filter = filter;
        }
    }
}
