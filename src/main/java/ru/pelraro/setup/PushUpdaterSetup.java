/*
 * Lazily builds a PushUpdater from MailAppFactories.factory, passing the application's push
 * transport, which is fetched with getPushTransport only when the factory runs createService.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.MailAppFactories;
import ru.pelraro.util.push.PushUpdater;

public class PushUpdaterSetup extends LazyServiceSetup<PushUpdater> {
    @Override
    public PushUpdater createService(MailApplication app) {
        return createPushUpdater(app);
    }

    protected PushUpdaterSetup() {
        super(PushUpdater.class);
    }

    public PushUpdater createPushUpdater(MailApplication app) {
        return MailAppFactories.factory.createUpdater(app, app.getPushTransport());
    }
}
