package ru.pelraro;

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

import ru.pelraro.util.DelayedTaskScheduler;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailApplicationTest {

    @Test
    public void startRunsTheSetUpSteps() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

        assertNotNull(Locator.from(app).locate(DelayedTaskScheduler.class));

        CookieManager cookies = (CookieManager) CookieHandler.getDefault();
        Map<String, List<String>> headers = Collections.singletonMap("Set-Cookie", Collections.singletonList("a=b"));
        cookies.put(URI.create("http://localhost/"), headers);
        List<HttpCookie> stored = cookies.getCookieStore().getCookies();
        assertTrue("cookies are refused after the start", stored.isEmpty());
    }
}
