/*
 * Builds the emails set from the picked contact URIs. The two factories differ only in whether
 * every address of a contact is kept. onExecute takes each entry's last path segment as a contact
 * id and queries the platform contacts provider's email table for it. Each address is added to one
 * insertion-ordered set, and progress is reported once per entry. The same set is returned and
 * exposed by getEmails.
 */
package ru.pelraro.logic.cmd;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Resolves the address book entries the user picked (contact URIs) to e-mail addresses: the first
 * address of each contact, or all of them ({@link #createFull}). Progress is told after each entry.
 */
public class GetEmailsInAddressbookCmd extends MailCommand<String[], Set<String>> {

    private final Context context;
    private final CommandCallback2<ProgressData> progressListener;
    private final boolean allEmails;
    /**
     * Duplicates across contacts are kept once, in the order they were found; getEmails returns
     * this set, so it may be read while still filling.
     */
    private final Set<String> emails = new LinkedHashSet<>();

    private GetEmailsInAddressbookCmd(Context context, CommandCallback2<ProgressData> progressListener,
                                      boolean allEmails, String[] entries) {
        super(entries);
        // Only the application context is held.
        this.context = context.getApplicationContext();
        this.progressListener = progressListener;
        this.allEmails = allEmails;
    }

    public static GetEmailsInAddressbookCmd create(Context context, MailboxContext mailboxContext,
                                                   CommandCallback2<ProgressData> progressListener, String... entries) {
        return new GetEmailsInAddressbookCmd(context, progressListener, false, entries);
    }

    public static GetEmailsInAddressbookCmd createFull(Context context, MailboxContext mailboxContext,
                                                       CommandCallback2<ProgressData> progressListener, String... entries) {
        return new GetEmailsInAddressbookCmd(context, progressListener, true, entries);
    }

    public Set<String> getEmails() {
        return emails;
    }

    @Override
    protected Set<String> onExecute(CommandContext commandContext) {
        String[] entries = getParams();
        ContentResolver resolver = context.getContentResolver();
        // Cancellation is checked before each entry; addresses already found stay in the returned
        // set.
        for (int i = 0; i < entries.length && !isCancelled(); i++) {
            String contactId = Uri.parse(entries[i]).getLastPathSegment();
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
            // A null cursor skips the entry's addresses, but progress is still reported for it.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        emails.add(cursor.getString(0));
                        // With no sort order given, the "first" address is whichever row the
                        // provider returns first.
                        if (!allEmails) {
                            break;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            if (progressListener != null) {
                // done counts entries handled so far, so after the third of five entries this
                // reports (3, 5).
                progressListener.onCallback(new ProgressData(i + 1, entries.length));
            }
        }
        return emails;
    }

    /**
     * How many of the picked entries are resolved so far.
     */
    public static class ProgressData {
        private final int done;
        private final int total;

        public ProgressData(int done, int total) {
            this.done = done;
            this.total = total;
        }

        public int getDone() {
            return done;
        }

        public int getTotal() {
            return total;
        }
    }
}
