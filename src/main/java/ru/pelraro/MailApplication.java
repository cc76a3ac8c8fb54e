/*
 * Builds the application-wide service registry when the process starts. The activity lifecycle
 * handler is hooked up first. Then a factory for the data manager and two shared objects are
 * registered, and the setup steps run last. Later getters hand out services from that registry.
 * Resources are wrapped once in a cache that follows configuration changes. A daily alarm drives
 * whatever shrink receiver was stored beforehand.
 */
package ru.pelraro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cache.ResourceCache;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;
import ru.pelraro.setup.SetUpRunner;
import ru.pelraro.util.LifecycleHandler;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.util.OperationRegistry;
import ru.pelraro.utils.Locator;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;

/**
 * The application: holds the service Locator and runs the setup steps on create.
 */
public class MailApplication extends Application {

    /**
     * Every getter below reads from this one registry; the registrations in onCreate happen before
     * SetUpRunner.run, so they are in place when it runs.
     */
    private final Locator locator = new Locator();
    private final LifecycleHandler lifecycleHandler = new LifecycleHandler();
    /**
     * Stays null until the first getResources call, which builds it under the method's lock.
     */
    private ResourceCache resources;
    /**
     * Must be set through setShrinkAlarmReceiver before enableShrinkScheduler, which registers
     * whatever is stored here.
     */
    private ShrinkAlarmReceiver shrinkAlarmReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before anything else so the handler sees every activity created after this
        // point.
        registerActivityLifecycleCallbacks(lifecycleHandler);
        // No setup step registers the data manager; it starts on the first account of the app, if any.
        locator.registerLazy(CommonDataManager.class, new Locator.LazyFactory<CommonDataManager>() {
            @Override
            public CommonDataManager create() {
                // Reads the accounts of the app's own type at the moment the factory runs, not
                // when it is registered.
                Account[] accounts = AccountManager.get(MailApplication.this).getAccountsByType("aol.mail.login.app");
                // With two accounts the name of the first one returned is used; with none the data
                // manager gets a null account name.
                return new DefaultDataManagerImpl(MailApplication.this, accounts.length > 0 ? accounts[0].name : null);
            }
        });
        locator.register(OperationRegistry.class, new OperationRegistry());
        locator.register(PerformanceMonitor.class, new PerformanceMonitor());
        // Runs last, so it finds the operation registry, the performance monitor and the data
        // manager factory already registered.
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
        // The check sits inside a synchronized method, so two threads calling at once still create
        // a single cache.
        if (resources == null) {
            // Wraps the platform's resources from the superclass, not this override, so the cache
            // never wraps itself.
            resources = new ResourceCache(super.getResources());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Goes through getResources() so the cached wrapper is updated, creating it first if
        // needed; the display metrics come from the platform's resources.
        getResources().updateConfiguration(newConfig, super.getResources().getDisplayMetrics());
    }

    public PushMessagesTransport getPushTransport() {
        return locator.locate(PushMessagesTransport.class);
    }

    public void updatePushTransport() {
        locator.locate(PushUpdater.class).update();
    }

    public AccountManagerWrapper getAccountManagerWrapper() {
        // Comes from Authenticator on each call rather than from the locator.
        return Authenticator.getAccountManager(this);
    }

    public CommonDataManager getDataManager() {
        // Resolves through the factory registered in onCreate.
        return locator.locate(CommonDataManager.class);
    }

    public LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    public void setShrinkAlarmReceiver(ShrinkAlarmReceiver receiver) {
        shrinkAlarmReceiver = receiver;
    }

    /**
     * Shrinks the database once a day while the application runs: the shrink receiver is
     * registered for the alarm's broadcast, and the alarm repeats daily.
     */
    public void enableShrinkScheduler() {
        // The receiver is registered at runtime, so it gets the alarm's broadcast only while this
        // process is alive.
        registerReceiver(shrinkAlarmReceiver, new IntentFilter(ShrinkAlarmReceiver.ACTION_SHRINK));
        // setPackage limits the broadcast to this app. Called at 10:00, the first firing is around
        // 10:00 the next day and then roughly daily. Timing is inexact, and RTC does not wake a
        // sleeping device.
        PendingIntent alarm = PendingIntent.getBroadcast(this, 0,
                new Intent(ShrinkAlarmReceiver.ACTION_SHRINK).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
    }
}
