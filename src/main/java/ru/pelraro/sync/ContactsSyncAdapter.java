/*
 * A sync adapter that fetches every address the server search returns and turns each address into
 * a contact record. It merges those records into the account's stored contacts. For the signed-in
 * account it then rebuilds the launcher shortcuts from the top used contacts. A load failure
 * counts in the SyncResult as an I/O error, and a failed merge counts as a database error.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.account_manager.GetContactsCmd;
import ru.pelraro.data.cmd.server.SearchEmailsCommand;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.ServerCommandGroup;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.AppShortcutsManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The sync of the contacts authority (aol.mail.login.app.contacts): loads the account's address book
 * from the server and merges it into the account's contacts ({@link MergeContacsLocal}); for the
 * current account the launcher's contact shortcuts then follow the most used contacts.
 */
@LogConfig(logLevel = Level.D, logTag = "ContactsSyncAdapter")
public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final Log log = Log.getLog(ContactsSyncAdapter.class);

    public ContactsSyncAdapter(Context context) {
        // With autoInitialize set, the framework marks an account not yet set up as syncable
        // instead of running a full sync for it.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        Context context = getContext();
        // The mailbox context is built from the account name alone, so the search runs for that
        // account whether or not it is the current one.
        MailboxContext mailbox = new BaseMailboxContext(new MailboxProfile(account.name));
        ServerCommandGroup load = new ServerCommandGroup(context, mailbox, SearchEmailsCommand.class);
        // An empty query matches every address of the address book.
        load.addCommand(new SearchEmailsCommand(context, mailbox, ""));
        // Status holds either the command's result or the exception it threw, so both failures
        // reach the same check below.
        Object status;
        try {
            // get() blocks until the command finishes. The framework calls onPerformSync on its
            // own thread, not the main one.
            status = load.execute(Arbiter.from(context)).get();
        } catch (Exception e) {
            status = e;
        }
        // Any result other than OK, including an exception, skips the merge. Counting it as an I/O
        // error makes it a soft error, which the framework can retry.
        if (!(status instanceof CommandStatus.OK)) {
            log.d("contacts of " + account.name + " not loaded: " + status);
            syncResult.stats.numIoExceptions++;
            return;
        }
        List<Contact> contacts = new ArrayList<>();
        for (Object email : (List<?>) ((CommandStatus.OK<?>) status).getData()) {
            Contact contact = new Contact();
            contact.setAccount(account.name);
            contact.setConnectData((String) email);
            // The server's answer has the addresses only: each is its contact's name too.
            contact.setDisplayName((String) email);
            contacts.add(contact);
        }
        try {
            new MergeContacsLocal(context, account.name, contacts).syncContacts();
        } catch (RuntimeException e) {
            log.d("contacts of " + account.name + " not merged: " + e);
            syncResult.databaseError = true;
            return;
        }
        // ShortcutManager only exists from API 25 (N_MR1), and only the signed-in account's
        // contacts feed the shortcuts.
        if (account.name.equals(CommonDataManager.from(context).getCurrentLogin())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            refreshContactShortcuts(context);
        }
    }

    private void refreshContactShortcuts(Context context) {
        // The limit is the launcher's per-activity cap, so only as many contacts are asked for as
        // can be shown.
        int limit = context.getSystemService(ShortcutManager.class).getMaxShortcutCountPerActivity();
        try {
            List<Contact> favorites = new GetContactsCmd(context, new GetContactsCmd.Params(limit, true, true))
                    .execute(Arbiter.from(context)).get();
            Locator.from(context).locate(AppShortcutsManager.class).refreshContactShortcuts(favorites);
        } catch (Exception e) {
            log.d("contact shortcuts not refreshed: " + e);
        }
    }
}
