/*
 * Registers a lazy factory for SafetyVerifyManager, which is created with no arguments only when
 * the locator's factory calls createService; the application argument is unused.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.SafetyVerifyManager;

public class UtilSetup extends LazyServiceSetup<SafetyVerifyManager> {
        @Override
        public SafetyVerifyManager createService(MailApplication app) {
                return createUtil(app);
        }

        UtilSetup() {
                super(SafetyVerifyManager.class);
        }

        public SafetyVerifyManager createUtil(MailApplication app) {
                return new SafetyVerifyManager();
        }
}
