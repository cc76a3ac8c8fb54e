/*
 * Eagerly registers a new DelayedTaskScheduler in the application's locator under its own class,
 * without the ServiceSetup log-and-rethrow wrapper.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.DelayedTaskScheduler;
import ru.pelraro.utils.Locator;

public class ServiceRegistrationSetup implements SetUpStep {
    @Override
    public void setUp(MailApplication app) {
        Locator.from(app).register(DelayedTaskScheduler.class,
                new DelayedTaskScheduler());
    }
}
