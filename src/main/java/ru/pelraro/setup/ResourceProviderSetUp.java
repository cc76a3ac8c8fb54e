/*
 * Provides a ConnectivityChecker service through LazyServiceSetup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.ConnectivityCache;
import ru.pelraro.util.ConnectivityChecker;

class ResourceProviderSetUp extends LazyServiceSetup<ConnectivityChecker> {

    @Override
    public ConnectivityChecker createService(MailApplication application) {
        return createResourceProvider(application);
    }

    protected ResourceProviderSetUp() {
        super(ConnectivityChecker.class);
    }

    /**
     * The implementation is a ConnectivityCache built on the application context, created anew on
     * each call.
     */
    public ConnectivityChecker createResourceProvider(MailApplication application) {
        return new ConnectivityCache(application.getApplicationContext());
    }
}
