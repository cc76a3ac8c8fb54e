/*
 * Passes a loaded configuration to a ConfigurationObserver that may come and go, holding the
 * observer only through a weak reference. A configuration that arrives while no observer is
 * attached is kept and delivered by the next onAttach. After one delivery the callback
 * unregisters, so a later successful load reaches onCancelled instead. Errors and cancellations
 * tell the attached observer, if any, through onUpdateFinished.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.pelraro.logic.content.Detachable;

public class DetachableConfigurationObserver extends ConfigurationCallback
        implements Detachable<ConfigurationObserver> {

    private static final long serialVersionUID = 338360344483144916L;

    /**
     * Both fields are transient, so neither is written if the callback is serialized; the weak
     * reference lets the observer be collected while still attached.
     */
    private transient WeakReference<ConfigurationObserver> observerRef;
    private transient Configuration pendingConfiguration;

    @Override
    public void onConfigurationUpdated(Configuration configuration) {
        ConfigurationObserver observer = getObserver();
        if (observer != null) {
            observer.onConfigurationChanged(configuration);
            unregister();
        } else {
            pendingConfiguration = configuration;
        }
    }

    @Override
    public void onDetach() {
        observerRef = null;
    }

    @Override
    public void onAttach(ConfigurationObserver observer) {
        // A kept configuration is delivered at once and the observer is not stored, so later
        // errors or cancellations do not reach it.
        if (pendingConfiguration != null) {
            observer.onConfigurationChanged(pendingConfiguration);
            pendingConfiguration = null;
            unregister();
            return;
        }
        observerRef = new WeakReference<>(observer);
    }

    @Override
    public boolean isEmpty() {
        return getObserver() == null;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        notifyObserverCancelled();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        notifyObserverCancelled();
    }

    private void notifyObserverCancelled() {
        ConfigurationObserver observer = getObserver();
        if (observer != null) {
            observer.onUpdateFinished();
        }
    }

    @Nullable
    private ConfigurationObserver getObserver() {
        return observerRef != null ? observerRef.get() : null;
    }
}
