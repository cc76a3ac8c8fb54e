package ru.pelraro;

import android.app.Application;

import ru.pelraro.data.cache.ResourceCache;
import ru.pelraro.setup.SetUpRunner;
import ru.pelraro.util.LifecycleHandler;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.utils.Locator;

/**
 * The application: holds the service Locator and runs the setup steps on create.
 */
public class MailApplication extends Application {

    private final Locator locator = new Locator();
    private final LifecycleHandler lifecycleHandler = new LifecycleHandler();
    private ResourceCache resources;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(lifecycleHandler);
        SetUpRunner.run(this);
    }

    public Locator getLocator() {
        return locator;
    }

    /**
     * The resources with the configuration's overrides, made on the first call.
     */
    @Override
    public synchronized ResourceCache getResources() {
        if (resources == null) {
            resources = new ResourceCache(super.getResources());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getResources().updateConfiguration(newConfig, super.getResources().getDisplayMetrics());
    }

    public PushMessagesTransport getPushTransport() {
        return locator.locate(PushMessagesTransport.class);
    }

    public void updatePushTransport() {
        getPushTransport().update();
    }

    public LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }
}
