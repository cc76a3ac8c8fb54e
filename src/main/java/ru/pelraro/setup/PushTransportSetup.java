/*
 * Lazily builds the push message transport from MailAppFactories.factory and attaches four
 * listeners before handing it to the locator. Nothing happens at setUp beyond registering the
 * factory.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.MailAppFactories;
import ru.pelraro.util.push.GcmAvailableStatusListener;
import ru.pelraro.util.push.ProcessPushMessageInServiceListener;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushTokenRegistrationListener;
import ru.pelraro.util.push.SendSettingsIfRegisteredListener;

class PushTransportSetup extends LazyServiceSetup<PushMessagesTransport> {

    @Override
    public PushMessagesTransport createService(MailApplication app) {
        return createPushTransport(app);
    }

    protected PushTransportSetup() {
        super(PushMessagesTransport.class);
    }

    public PushMessagesTransport createPushTransport(MailApplication app) {
        // Which transport class comes back depends on the factory installed in MailAppFactories.
        PushMessagesTransport pushTransport = MailAppFactories.factory.createTransport(app);
        pushTransport.addListener(new ProcessPushMessageInServiceListener(app));
        pushTransport.addListener(new SendSettingsIfRegisteredListener(app));
        // Takes the transport itself as an argument, so it can only be built after createTransport
        // returns.
        pushTransport.addListener(new PushTokenRegistrationListener(app, pushTransport));
        // Every listener is attached before the transport is returned, so none is missing when the
        // locator first hands the transport out.
        pushTransport.addListener(new GcmAvailableStatusListener(app));
        return pushTransport;
    }
}
