package ru.pelraro.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.MailApplication;

/**
 * The application's registry of services, looked up by class. A service is registered as an instance,
 * or as a factory that creates it on its first lookup.
 */
public class Locator {

    public interface LazyFactory<T> {
        T create() throws Exception;
    }

    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<Class<?>, LazyFactory<?>> factories = new HashMap<>();

    public static Locator from(Context context) {
        return ((MailApplication) context.getApplicationContext()).getLocator();
    }

    public synchronized <T> void register(Class<T> serviceClass, T service) {
        factories.remove(serviceClass);
        services.put(serviceClass, service);
    }

    public synchronized <T> void registerLazy(Class<T> serviceClass, LazyFactory<T> factory) {
        services.remove(serviceClass);
        factories.put(serviceClass, factory);
    }

    /**
     * @throws IllegalStateException when nothing is registered for the class, or its factory fails
     */
    public synchronized <T> T locate(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            LazyFactory<?> factory = factories.remove(serviceClass);
            if (factory == null) {
                throw new IllegalStateException("No service registered for " + serviceClass.getName());
            }
            try {
                service = factory.create();
            } catch (Exception e) {
                factories.put(serviceClass, factory);
                throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
