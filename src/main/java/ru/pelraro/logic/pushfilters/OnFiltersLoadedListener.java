/*
 * Bridges a filter load to a subscriber that is held only weakly. handle() looks up the subscriber
 * and, if it is still reachable and not unsubscribed, passes the callback an adapter. The adapter
 * forwards success to onFiltersLoaded and errors to onFiltersLoadingFailed.
 */
package ru.pelraro.logic.pushfilters;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import ru.pelraro.logic.content.DataManager;

public class OnFiltersLoadedListener implements DataManager.ResultHandler<DataManager.FilterAccessorCallback> {
        /**
         * Weak, so a pending load does not keep the subscriber alive. Once the reference is
         * cleared by unsubscribe() or by garbage collection, handle() does nothing.
         */
        private final WeakReference<Subscriber> mSubscriberRef;

        public OnFiltersLoadedListener(Subscriber subscriber) {
            mSubscriberRef = new WeakReference<Subscriber>(subscriber);
        }

        public void unsubscribe() {
            mSubscriberRef.clear();
        }

        @Override
        public void handle(DataManager.ValueCallback2<DataManager.FilterAccessorCallback> callback) {
            Subscriber subscriber = mSubscriberRef.get();
            if (subscriber != null) {
                // The adapter captures the subscriber strongly, so the subscriber stays reachable
                // for as long as the callback holds the adapter.
                callback.onValue(getCallHandler(subscriber));
            }
        }

        protected DataManager.FilterAccessorCallback getCallHandler(@NonNull final Subscriber subscriber) {
            return new DataManager.FilterAccessorCallback() {
                @Override
                public void onSuccess(FilterAccessor accessor) {
                    subscriber.onFiltersLoaded(accessor);
                }

                @Override
                public void onError() {
                    subscriber.onFiltersLoadingFailed();
                }
            };
        }

        public interface Subscriber {
            void onFiltersLoaded(FilterAccessor accessor);
            void onFiltersLoadingFailed();
        }
    }
