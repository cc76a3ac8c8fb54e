/*
 * Counts started activities through the platform's activity callbacks: the count rises in
 * onActivityStarted and falls in onActivityStopped, and the other callbacks do nothing. Listeners
 * are told only on the step from zero to one started activity. An instance must be registered with
 * the Application to receive these callbacks.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the application's activities and tells its listeners when the application comes to
 * the foreground: when the first of its activities starts while none is started.
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onAppForeground(Activity activity);
    }

    /**
     * A copy-on-write list lets a listener be added while a notification loop runs, without
     * disturbing that loop.
     */
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count. For example, when A starts (0 to 1) the
        // listeners run, but when B starts over it (1 to 2) they don't.
        if (startedActivities++ == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onAppForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
