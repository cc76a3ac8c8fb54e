/*
 * Eagerly creates a SubscriptionServiceImpl, which takes no arguments, and registers it in the
 * locator under SubscriptionService through ServiceSetup.setUp; the application argument is not
 * used.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.subscription.SubscriptionService;
import ru.pelraro.logic.subscription.SubscriptionServiceImpl;

class SubscriptionSetup extends ServiceSetup<SubscriptionService> {

    @Override
    public SubscriptionService createService(MailApplication app) {
        return createSubscriptionService(app);
    }

    protected SubscriptionSetup() {
        super(SubscriptionService.class);
    }

    public SubscriptionService createSubscriptionService(MailApplication app) {
        return new SubscriptionServiceImpl();
    }
}
