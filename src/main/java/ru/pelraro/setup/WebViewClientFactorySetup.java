/*
 * Eagerly creates a WebViewClientFactoryImpl, with its type argument inferred by the diamond, and
 * registers it under the WebViewClientFactory interface through ServiceSetup.setUp; the setUp
 * override only delegates to the base class.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactory;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactoryImpl;

public class WebViewClientFactorySetup extends ServiceSetup<WebViewClientFactory> {
    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
    }

    @Override
    public WebViewClientFactory createService(MailApplication app) {
        return createWebViewClientFactory(app);
    }

    protected WebViewClientFactorySetup() {
        super(WebViewClientFactory.class);
    }

    public WebViewClientFactory createWebViewClientFactory(MailApplication app) {
        return new WebViewClientFactoryImpl<>();
    }
}
