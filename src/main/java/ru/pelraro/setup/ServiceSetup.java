/*
 * Base setup step that builds a service and registers it in the application's locator under a
 * fixed class token. Subclasses supply createService, and setUp runs it immediately.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SetUpService")
public abstract class ServiceSetup<T> implements SetUpStep {
    private static final Log LOG = Log.getLog(Locator.class);
    /**
     * Class token used as the locator key; LazyServiceSetup reuses it for its lazy registration.
     */
    private final Class<T> serviceClass;

    protected ServiceSetup(Class<T> serviceClass) {
        this.serviceClass = serviceClass;
    }

    protected Class<T> getServiceClass() {
        return serviceClass;
    }

    @Override
    public void setUp(MailApplication app) {
        try {
            T service = this.createService(app);
            app.getLocator().register(getServiceClass(), service);
        } catch (Exception e) {
            LOG.w("Failed to setup " + getServiceClass().getSimpleName(), e);
            throw e;
        }
    }

    public abstract T createService(MailApplication app);
}
