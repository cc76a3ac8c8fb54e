/*
 * Sets up the mail services on the application and checks that threads start enabled for one
 * account. It then sends a THREAD_HELPER update with enabled set to false through HelperManager.
 * The account's thread preference must turn off, the listener must receive the update and another
 * account must keep threads on. The assertions right after update rely on the change having been
 * applied, and the listener called, before update returns.
 */
package ru.pelraro.logic.helpers;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.setup.MailServicesSetup;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelperManagerTest {

    @Test
    public void theThreadHelperUpdateSwitchesTheAccountsThreads() {
        Application app = RuntimeEnvironment.getApplication();
        new MailServicesSetup().setUp((MailApplication) app);
        assertTrue(ThreadPreferenceActivity.isThreadsEnabled(app, "user@localhost"));

        // The anonymous listener stores the update it receives here. If the listener is never
        // called, done[0] stays null and the assertion on its enabled flag throws.
        final HelperUpdate[] done = new HelperUpdate[1];
        HelperManager.from(app).update(new BaseMailboxContext(new MailboxProfile("user@localhost")),
                new HelperUpdate(HelperType.THREAD_HELPER.getIndex()).setEnabled(false),
                new HelperCallbacks.UpdateListener() {
                    @Override
                    public void onUpdated(HelperUpdate update) {
                        done[0] = update;
                    }
                });

        assertFalse(ThreadPreferenceActivity.isThreadsEnabled(app, "user@localhost"));
        assertFalse(done[0].getEnabled());
        // other@localhost was never updated, so its threads staying on shows the switch applies to
        // one account only.
        assertTrue(ThreadPreferenceActivity.isThreadsEnabled(app, "other@localhost"));
    }
}
