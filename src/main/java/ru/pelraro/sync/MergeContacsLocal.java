/*
 * Merges a list of contacts into the rows stored for one account through a content provider,
 * matching each contact by getConnectData() against the email column. syncContacts queries the
 * account's stored ids and emails. mergeWithCursor then queues an update and a phone delete for
 * each stored contact and an insert for each new one, and applies them. Next it queues inserts for
 * every contact's phones and deletes for stored rows missing from the list, and applies again.
 * flushIfFull flushes batches as they grow, and a Runnable posted to the main looper then reports
 * the contacts change through CommonDataManager.
 */
package ru.pelraro.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeContacsLocal")
public class MergeContacsLocal
{
    private Context context;
    private final String account;
    private final Set<Contact> contacts;
    /**
     * flushIfFull applies only once the list holds more than 50, so a batch holds at most 52: 50
     * queued plus the update and phone delete added together for a stored contact.
     */
    private final int batchSize = 50;

    public MergeContacsLocal(Context context, String account, List<Contact> contacts)
    {
        this.context = context;
        this.account = account;
        // The HashSet drops contacts equal under Contact.equals and does not keep the list's
        // order.
        this.contacts = new HashSet<>(contacts);
    }

    public void syncContacts()
    {
        Cursor cursor = null;
        try
        {
            final Uri uri = Contact.CONTENT_URI.buildUpon().appendPath("account").appendPath(this.account).build();
            // Any exception, including a RuntimeException from applyOperations, is wrapped again
            // after the cursor is closed, and contacts is then not cleared.
            cursor = this.context.getContentResolver().query(uri, new String[] { "_id", "email" }, null, null, null);
            mergeWithCursor(cursor);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // The list is cleared only after a successful sync. A second call on the same instance would find
        // no contacts and delete every stored row for the account.
        this.contacts.clear();
    }

    /**
     * Emails of the list, which addDeleteOperations uses to keep stored rows that are still
     * wanted.
     */
    private Set<String> collectLocalEmails()
    {
        final Set<String> localEmail = new HashSet<>();
        for (Contact contact : this.contacts)
        {
            localEmail.add(contact.getConnectData());
        }
        return localEmail;
    }

    /**
     * The first apply runs before any phone insert is queued, so phones of stored contacts are
     * deleted before the new ones go in, and stale rows are deleted last. Example: stored a and b
     * with list b and c gives update b, delete b's phones, insert c, then insert the phones of b
     * and c, then delete a.
     */
    private void mergeWithCursor(final Cursor cursor)
    {
        final ArrayList<ContentProviderOperation> operations = new ArrayList();

        final Set<String> serverEmail = readEmails(cursor);

        for (Contact contact : this.contacts)
        {
            if (serverEmail.contains(contact.getConnectData()))
            {
                operations.add(buildUpdateOperation(contact));
                operations.add(buildPhoneDeleteOperation(contact));
                flushIfFull(operations);
            }
            else
            {
                operations.add(buildInsertOperation(contact));
            }
            flushIfFull(operations);
        }
        serverEmail.clear();
        applyOperations(operations);
        addPhoneOperations(operations);
        addDeleteOperations(cursor, operations);
        applyOperations(operations);
        // Posted only after both applies have returned; the Runnable keeps just the application
        // context.
        new Handler(Looper.getMainLooper()).post(new MergeContacsLocal.NotifyDataSetInvalidatedEvent(this.context));
    }

    private void addPhoneOperations(final ArrayList<ContentProviderOperation> operations)
    {
        for (Contact contact : this.contacts)
        {
            for (Phone phone : contact.getPhones())
            {
                operations.add(buildPhoneInsertOperation(phone));
                flushIfFull(operations);
            }
        }
    }

    /**
     * The cursor is rewound because readEmails left it past the end, and column 0 is _id by the
     * query's projection.
     */
    private void addDeleteOperations(final Cursor cursor, final ArrayList<ContentProviderOperation> operations) {
        final Set<String> localEmail = collectLocalEmails();
        // A null cursor counts as no stored rows, as in readEmails, so there is nothing to delete.
        if (cursor == null) {
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            String email = cursor.getString(cursor.getColumnIndex("email"));
            if (!localEmail.contains(email))
            {
                long contactId = cursor.getLong(0);
                Uri contactUri = ContentUris.withAppendedId(Contact.CONTENT_URI, contactId);
                operations.add(ContentProviderOperation.newDelete(contactUri).build());
                flushIfFull(operations);
            }
            cursor.moveToNext();
        }
    }

    private void flushIfFull(final ArrayList<ContentProviderOperation> operations)
    {
        if (operations.size() > this.batchSize)
        {
            applyOperations(operations);
        }
    }

    /**
     * Operations are cleared in finally, so a failed batch is dropped too; provider errors come
     * back as RuntimeException, which ends the sync.
     */
    private void applyOperations(final ArrayList<ContentProviderOperation> operations)
    {
        if (operations.size() == 0) {
            return;
        }
        try
        {
            this.context.getContentResolver().applyBatch("aol.mail.login.app.contacts", operations);
        }
        catch (RemoteException e)
            {
                throw new RuntimeException(e);
            }
        catch (OperationApplicationException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            operations.clear();
        }
    }

    /**
     * A null cursor gives an empty set, so every contact is inserted.
     */
    private Set<String> readEmails(final Cursor cursor)
    {
        final Set<String> serverEmail = new HashSet<>();
        if (cursor != null)
        {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                String email = cursor.getString(cursor.getColumnIndex("email"));
                serverEmail.add(email);
            }
        }

        return serverEmail;
    }

    /**
     * Updates through the account URI with an email selection, so only this account's row with
     * that email changes; the insert instead posts to the base URI with account as a value.
     */
    private ContentProviderOperation buildUpdateOperation(Contact contact)
    {
        return ContentProviderOperation.newUpdate(Contact.CONTENT_URI.buildUpon().appendPath("account").appendPath(this.account).build())
                .withSelection("email = ?", new String[] { contact.getConnectData() })
                .withValue("account", this.account)
                .withValue("email", contact.getConnectData())
                .withValue("display_name", contact.getDisplayName())
                .withValue("name", contact.getName())
                .withValue("lastname", contact.getLastName())
                .withValue("priority", contact.getPriority())
                .withValue("email_words", contact.getEmailWords())
                .withValue("name_words", contact.getNameWords())
                .build();
    }

    private ContentProviderOperation buildInsertOperation(Contact contact)
    {
        return ContentProviderOperation.newInsert(Contact.CONTENT_URI)
                .withValue("account", this.account)
                .withValue("email", contact.getConnectData())
                .withValue("display_name", contact.getDisplayName())
                .withValue("name", contact.getName())
                .withValue("lastname", contact.getLastName())
                .withValue("priority", contact.getPriority())
                .withValue("email_words", contact.getEmailWords())
                .withValue("name_words", contact.getNameWords())
                .build();
    }

    private ContentProviderOperation buildPhoneInsertOperation(Phone phone)
    {
        // The phone URI is keyed by account and the owning contact's email, the same path the
        // phone delete uses.
        return ContentProviderOperation.newInsert(Contact.CONTENT_URI.buildUpon().appendPath("contact_phones").appendPath(this.account).appendPath(phone.getContact().getConnectData()).build())
                .withValue("type", phone.getType())
                .withValue("phone_number", phone.getPhoneNumber())
                .build();
    }

    private ContentProviderOperation buildPhoneDeleteOperation(Contact contact)
    {
        return ContentProviderOperation.newDelete(Contact.CONTENT_URI.buildUpon().appendPath("contact_phones").appendPath(this.account).appendPath(contact.getConnectData()).build())
                .build();
    }

    /**
     * Does nothing without a current mailbox context or profile. The URI comes from whichever
     * profile is current when it runs, looked up apart from account.
     */
    private static class NotifyDataSetInvalidatedEvent
            implements Runnable
    {
        private final Context mContext;

        private NotifyDataSetInvalidatedEvent(Context context)
        {
            this.mContext = context.getApplicationContext();
        }

        @Override
        public void run()
        {
            CommonDataManager dm = CommonDataManager.from(this.mContext);
            MailboxContext context = dm.getMailboxContext();
            if (context == null) {
                return;
            }
            MailboxProfile profile = context.getProfile();
            if (profile == null) {
                return;
            }

            dm.notifyResourceChanged(MailboxProfile.getContentUri(profile.getLogin()).buildUpon().appendPath("contacts").build());
        }
    }
}
