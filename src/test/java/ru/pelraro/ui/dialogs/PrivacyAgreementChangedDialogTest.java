package ru.pelraro.ui.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import aol.mail.login.app.R;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.SlideStackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The changed licence agreement: it can't be accepted without ticking the box; accepted, the
 * acceptance is kept and the dialog goes.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementChangedDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void idle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Arbiter.from(app).awaitIdle(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void acceptingNeedsTheTickedBox() throws Exception {
        AccountManager.get(app).addAccountExplicitly(new Account("user@localhost", "aol.mail.login.app"), null, null);
        ((MailApplication) app).getDataManager().setCurrentProfile(new MailboxProfile("user@localhost"));
        SlideStackActivity host = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
        // As the mailbox screen shows it when the configuration says the terms changed.
        host.getSupportFragmentManager().beginTransaction()
                .add(PrivacyAgreementChangedDialog.newInstance(), "privacy_agreement_changed").commitAllowingStateLoss();
        idle();
        PrivacyAgreementChangedDialog dialog = (PrivacyAgreementChangedDialog)
                host.getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed");
        View root = dialog.getView();

        root.findViewById(R.id.accept_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.necessary_accept_agreement_text).getVisibility());
        assertNull(CommonDataManager.getPrivacyPolicyAcceptanceDate(app));

        root.findViewById(R.id.license_checkbox_text).performClick();
        root.findViewById(R.id.accept_btn).performClick();
        idle();
        assertNotNull(CommonDataManager.getPrivacyPolicyAcceptanceDate(app));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed"));
    }
}
