/*
 * A builder maps connection qualities to actions, and build() reads the current bandwidth quality
 * once to fix the chosen action. Later execute() calls run that same action even if the quality
 * has changed since.
 */
package ru.pelraro.util.signal_indicator;

import android.content.Context;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the action given for the current quality of the network connection (as the connection
 * class measures it), or the default action when none is given for it.
 */
public class QualityActionSelector<T> {

    private final Callable<T> action;

    private QualityActionSelector(Callable<T> action) {
        this.action = action;
    }

    public T execute() {
        try {
            return action.call();
        } catch (Exception e) {
            // Any exception from the action, checked or not, comes out wrapped in
            // IllegalStateException. With no action for the quality and no default, the null
            // action fails here the same way.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder<T> {

        /**
         * One action per quality: adding a quality again replaces its earlier action.
         */
        private final Map<ConnectionQuality, Callable<T>> actions = new EnumMap<>(ConnectionQuality.class);
        private Callable<T> defaultAction;

        public Builder(Context context) {
        }

        public Builder<T> setDefault(Callable<T> action) {
            defaultAction = action;
            return this;
        }

        public Builder<T> add(ConnectionQuality quality, Callable<T> action) {
            actions.put(quality, action);
            return this;
        }

        public QualityActionSelector<T> build() {
            Callable<T> action = actions.get(ConnectionClassManager.getInstance().getCurrentBandwidthQuality());
            return new QualityActionSelector<>(action != null ? action : defaultAction);
        }
    }
}
