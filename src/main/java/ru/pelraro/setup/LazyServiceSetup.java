/*
 * Variant of ServiceSetup that defers creation: setUp registers a factory under the service class
 * instead of an instance, and the factory calls createService with the captured application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.Locator;

public abstract class LazyServiceSetup<T> extends ServiceSetup<T> {
    protected LazyServiceSetup(Class<T> serviceClass) {
        super(serviceClass);
    }

    /**
     * Replaces the base setUp entirely, so the eager create, the warning log and the rethrow are
     * skipped; any exception from createService reaches whoever calls create.
     */
    @Override
    public void setUp(final MailApplication app) {
        Locator.LazyFactory<T> lazy = new Locator.LazyFactory<T>() {
            @Override
            public T create() throws Exception {
                return createService(app);
            }
        };
        app.getLocator().registerLazy(getServiceClass(), lazy);
    }
}
