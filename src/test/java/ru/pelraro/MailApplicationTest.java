/*
 * Checks, under Robolectric, what starting MailApplication leaves behind. The runner creates and
 * starts the application before the test method runs, so every check sees the state after start.
 * The service locator must hold each listed service, and the default preferences must hold a
 * 32-character udid. The default cookie handler must be a CookieManager that keeps no cookie it is
 * offered.
 */
package ru.pelraro;

import ru.pelraro.config.ConfigurationServices;
import ru.pelraro.logic.analytics.AnalyticsLogic;
import ru.pelraro.logic.content.ContentHolder;
import ru.pelraro.logic.content.ContentService;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.util.push.ShowNotificationTaskListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.preference.PreferenceManager;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.DistributorStore;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactory;
import ru.pelraro.util.ConnectivityChecker;
import ru.pelraro.util.DelayedTaskScheduler;
import ru.pelraro.util.DetachableStore;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.LogSnapshotProvider;
import ru.pelraro.util.analytics.AnalyticsService;
import ru.pelraro.util.analytics.AppStartStatisticSender;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailApplicationTest {

    @Test
    public void startRunsTheSetUpSteps() throws Exception {
        // The cast fails if the runner's application is not a MailApplication.
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

        Locator locator = Locator.from(app);
        assertNotNull(locator.locate(DelayedTaskScheduler.class));
        // This one goes a step further: the repository must also have its directory set.
        assertNotNull(locator.locate(DirectoryRepository.class).getDirectory());
        assertNotNull(locator.locate(LogSnapshotProvider.class));
        assertNotNull(locator.locate(AnalyticsTracker.class));
        assertNotNull(locator.locate(AnalyticsService.class));
        assertNotNull(locator.locate(SoundService.class));
        assertNotNull(locator.locate(ConnectivityChecker.class));
        assertNotNull(locator.locate(DetachableStore.class));
        assertNotNull(locator.locate(AppStartStatisticSender.class));
        assertNotNull(locator.locate(WebViewClientFactory.class));
        assertNotNull(locator.locate(ErrorReporter.class));
        assertNotNull(locator.locate(DistributorStore.class));
        assertNotNull(locator.locate(ContentHolder.class));
        assertNotNull(locator.locate(ContentService.class));
        assertNotNull(locator.locate(AnalyticsLogic.class));
        assertNotNull(locator.locate(TutorialManager.class));
        assertNotNull(locator.locate(ConfigurationServices.class));
        assertNotNull(locator.locate(PushUpdater.class));
        assertNotNull(locator.locate(ShowNotificationTaskListener.class));
        // The empty default makes a missing udid fail the length check rather than throw.
        String udid = PreferenceManager.getDefaultSharedPreferences(app).getString("udid_pref", "");
        assertEquals(32, udid.length());

        // If the default handler is not a CookieManager, the cast throws; if there is none, put
        // throws on null.
        CookieManager cookies = (CookieManager) CookieHandler.getDefault();
        // One "a=b" cookie for localhost is offered as a response would set it; the store stays
        // empty only if the manager's policy or store drops it.
        Map<String, List<String>> headers = Collections.singletonMap("Set-Cookie", Collections.singletonList("a=b"));
        cookies.put(URI.create("http://localhost/"), headers);
        List<HttpCookie> stored = cookies.getCookieStore().getCookies();
        assertTrue("cookies are refused after the start", stored.isEmpty());
    }
}
