/*
 * Checks that ConnectivityChecker keeps answering online after the active network is removed, so a
 * reading is reused for a while and not taken again on every call.
 */
package ru.pelraro.util;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCacheTest {

    @Test
    public void onlineStateIsKeptForAWhile() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityChecker checker = Locator.from(app).locate(ConnectivityChecker.class);
        // Robolectric starts with an active network, so this first reading is online.
        assertTrue(checker.isOnline());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        // Still true after the network was removed, so the earlier reading was kept.
        assertTrue(checker.isOnline());
    }
}
