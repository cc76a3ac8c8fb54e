/*
 * Registers a lazy factory for ShowNotificationTaskListener whose only product is a
 * StubShowNotificationTaskListener; the application argument is ignored, so a different listener
 * needs an override of createNotificationListener or createService.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.ShowNotificationTaskListener;
import ru.pelraro.util.push.StubShowNotificationTaskListener;

public class NotificationListenerSetup extends LazyServiceSetup<ShowNotificationTaskListener> {

    @Override
    public ShowNotificationTaskListener createService(MailApplication app) {
        return createNotificationListener(app);
    }

    protected NotificationListenerSetup() {
        super(ShowNotificationTaskListener.class);
    }

    public ShowNotificationTaskListener createNotificationListener(MailApplication app) {
        return new StubShowNotificationTaskListener();
    }
}
