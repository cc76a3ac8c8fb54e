/*
 * Installs a process-wide default java.net CookieManager whose ACCEPT_NONE policy rejects every
 * cookie, so HttpURLConnection stores none.
 */
package ru.pelraro.setup;

import java.net.CookieManager;
import java.net.CookiePolicy;

import ru.pelraro.MailApplication;

public class CookieSetUp implements SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        CookieManager manager = new CookieManager();
        manager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
        CookieManager.setDefault(manager);
    }
}
