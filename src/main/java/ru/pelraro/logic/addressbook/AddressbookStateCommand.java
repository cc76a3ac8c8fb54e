/*
 * Finds out, on the executor named "DATABASE", two facts about the login passed as the command's
 * params, by counting rows. One is whether the app's contacts table holds any row for that
 * account; the other is whether the device's contacts hold any row at all. Both go into an
 * immutable State. If reading the device's contacts is refused with a SecurityException, that
 * counts as no device contacts rather than a failed command.
 */
package ru.pelraro.logic.addressbook;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Tells whether the address book of an account has been loaded into the app's contacts, and
 * whether the device's address book has any contacts to load.
 */
@LogConfig(logLevel = Level.D, logTag = "AddressbookStateCommand")
public class AddressbookStateCommand extends MailCommand<String, AddressbookStateCommand.State> {

    private static final Log log = Log.getLog(AddressbookStateCommand.class);

    private final Context context;

    public AddressbookStateCommand(Context context, String login) {
        super(login);
        // Keeps the application context, not the caller's, because the query may finish after the
        // calling screen has closed.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected State onExecute(CommandContext commandContext) {
        // A single matching row is enough. With 3 rows for the account, count returns 3 and loaded
        // is true; with none, it is false.
        boolean loaded = count(Contact.CONTENT_URI, "account = ?", new String[]{getParams()}) > 0;
        boolean hasContacts;
        try {
            hasContacts = count(ContactsContract.Contacts.CONTENT_URI, null, null) > 0;
        } catch (SecurityException e) {
            // Without the permission to read the device's contacts there is nothing to load.
            log.d("Device contacts can't be read: " + e.getMessage());
            hasContacts = false;
        }
        return new State(loaded, hasContacts);
    }

    private int count(Uri uri, String selection, String[] args) {
        // Only "_id" is projected because just the row count is used. A null cursor counts as 0,
        // so its flag comes out false.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // The finally block closes the cursor even if getCount throws.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Result pair: loaded says the account's address book is already in the app, and hasContacts
     * says the device has contacts that could be loaded.
     */
    public static class State {
        private final boolean loaded;
        private final boolean hasContacts;

        public State(boolean loaded, boolean hasContacts) {
            this.loaded = loaded;
            this.hasContacts = hasContacts;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public boolean hasContacts() {
            return hasContacts;
        }
    }
}
