/*
 * Checks that the contacts sync fills the app's contacts from the server, that the address book
 * picker and the filter form's sender suggestions show them, and that logging out removes them.
 * setUp starts a fresh server and makes the test account current. Each test builds screens by hand
 * from the intents the previous screen recorded, and lets background work settle between steps.
 * The helpers read the contacts provider and the dynamic launcher shortcuts directly, so the
 * checks do not depend on the UI.
 */
package ru.pelraro.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aol.mail.login.app.R;
import mailserver.MailServer;
import ru.pelraro.SettingsEntry;
import ru.pelraro.TestMailServer;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.texts;

/**
 * The account's address book: the filter screens ask for the contacts sync, which loads the
 * contacts from the server into the app's contacts; the address book (the filter form's "Address
 * book") and the form's suggestions list them, and logging out removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    private static final String LOGIN = "alice@localhost";

    /**
     * Robolectric's application object, which every helper uses so that provider queries and
     * system services see the same app state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it so no accounts or contacts carry over to
        // the next test.
        server = TestMailServer.start();
        // Signs in and makes the account current, so every screen opened afterwards acts for it.
        TestMailServer.signInAsCurrent(app, server, LOGIN, "alice-pass");
    }

    @After
    public void tearDown() {
        TestMailServer.stop(server);
    }

    @Test
    public void theServersContactsAreListedAndGoWithTheLogout() throws Exception {
        // The filter list is built from the intent for the "filters" settings key instead of
        // through the settings list.
        ActivityController<FilterActivity> filters = Robolectric.buildActivity(FilterActivity.class,
                SettingsEntry.open("filters")).setup();
        // Lets the work the list started finish before its toolbar menu is used.
        TestMailServer.settle(app, 3);
        Toolbar toolbar = filters.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_action_new_filter, 0);
        // Robolectric records started activities but does not launch them, so the form is built
        // from the intent the list recorded.
        ActivityController<FilterActivity> form = Robolectric.buildActivity(FilterActivity.class,
                shadowOf(filters.get()).getNextStartedActivity()).setup();
        TestMailServer.settle(app, 3);
        form.get().findViewById(R.id.address_book_button).performClick();
        // The form starts the address book for a result, so its intent comes from the for-result
        // queue and not from getNextStartedActivity.
        Intent addressBookIntent = shadowOf(form.get()).getNextStartedActivityForResult().intent;
        // Pausing the form keeps the lifecycle order the system would follow, so the resume after
        // the picker closes is a real resume.
        form.pause();
        ActivityController<AddressBookActivity> addressBook = Robolectric.buildActivity(AddressBookActivity.class,
                addressBookIntent).setup();
        TestMailServer.settle(app, 3);

        // The sync runs while the picker is already showing, so its list has to pick up contacts
        // that arrive after it opened.
        TestMailServer.runContactsSync(app, LOGIN);

        List<String> shown = texts(addressBook.get().findViewById(R.id.list));
        assertTrue(shown.toString(), shown.contains("bob@localhost"));
        assertTrue(shown.toString(), shown.contains("carol@example.org"));
        // Each contact gets a dynamic shortcut whose id joins a fixed prefix and the contact's
        // address.
        assertTrue(shortcutIds().contains("write_to_contact_id_bob@localhost"));
        addressBook.pause().stop().destroy();
        form.resume();
        ListAdapter suggestions = ((CompoundLetterView) form.get().findViewById(R.id.from)).getInputView().getAdapter();
        // The sender field suggests exactly the two synced contacts.
        assertEquals(2, suggestions.getCount());

        SettingsEntry.open("logout");
        TestMailServer.settle(app, 5);
        // With no projection, selection or account filter, the query counts the contacts of every
        // account, so zero means logout removed all of them.
        try (Cursor contacts = app.getContentResolver().query(Contact.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, contacts.getCount());
        }
        // The contact's shortcut is withdrawn together with its row.
        assertFalse(shortcutIds().contains("write_to_contact_id_bob@localhost"));
    }

    @Test
    public void anAccountsSyncKeepsToItsOwnContacts() throws Exception {
        // The filter screen is opened and settled before each sync, as in the first test.
        Robolectric.buildActivity(FilterActivity.class, SettingsEntry.open("filters")).setup();
        TestMailServer.settle(app, 3);
        TestMailServer.runContactsSync(app, LOGIN);
        // Switches the current account to the second user; the first account's stored contacts are
        // kept.
        TestMailServer.signInAsCurrent(app, server, "bob@localhost", "bob-pass");
        Robolectric.buildActivity(FilterActivity.class, SettingsEntry.open("filters")).setup();
        TestMailServer.settle(app, 3);
        TestMailServer.runContactsSync(app, "bob@localhost");

        // Each account holds exactly its own server-side list, so the second sync neither replaced
        // the first account's rows nor merged into them.
        assertEquals(Arrays.asList("bob@localhost", "carol@example.org"), addressesOf(LOGIN));
        assertEquals(Arrays.asList("alice@localhost"), addressesOf("bob@localhost"));
    }

    /**
     * Returns one account's addresses, sorted by email so the comparison with a fixed list does
     * not depend on insert order; an account with no rows gives an empty list.
     */
    private List<String> addressesOf(String account) {
        List<String> addresses = new ArrayList<>();
        // try-with-resources closes the cursor even if reading it throws.
        try (Cursor contacts = app.getContentResolver().query(Contact.CONTENT_URI, new String[]{"email"},
                "account = ?", new String[]{account}, "email")) {
            while (contacts.moveToNext()) {
                addresses.add(contacts.getString(0));
            }
        }
        return addresses;
    }

    /**
     * Collects the ids of the app's current dynamic shortcuts, in the order ShortcutManager
     * reports them.
     */
    private List<String> shortcutIds() {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(shortcut.getId());
        }
        return ids;
    }
}
