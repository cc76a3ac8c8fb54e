/*
 * Keeps two listener lists, one for completion events and one for data-manager changes, and
 * notifies every listener in a list in the order they were added. A shared instance comes from the
 * Locator bound to a Context. Copy-on-write lists let listeners be added during a notification,
 * which then goes over the list as it was when the notification began. No removal is offered, and
 * a listener added twice is called twice.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.utils.Locator;

public class ContentListeners {
    private final CopyOnWriteArrayList<StateListener> completionListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ManagerListener> managerListeners = new CopyOnWriteArrayList<>();

    public static ContentListeners getInstance(Context context) {
        return Locator.from(context).locate(ContentListeners.class);
    }

    public void addCompletionListener(StateListener listener) {
        completionListeners.add(listener);
    }

    void notifyCompleted() {
        for (StateListener listener : completionListeners) {
            listener.onStateChanged();
        }
    }

    public void addManagerListener(ManagerListener managerListener) {
        managerListeners.add(managerListener);
    }

    public void notifyManagerChanged(CommonDataManager dataManager) {
        for (ManagerListener managerListener : managerListeners) {
            managerListener.onManagerChanged(dataManager);
        }
    }

    public interface StateListener {
        void onStateChanged();
    }

    public interface ManagerListener {
        void onManagerChanged(CommonDataManager dataManager);
    }
}
