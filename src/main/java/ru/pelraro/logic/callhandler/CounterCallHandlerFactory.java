/*
 * Wraps a counters listener so that counter updates reach it only while its handler has not been
 * detached.
 */
package ru.pelraro.logic.callhandler;

import ru.pelraro.logic.cache.CountersLoader;

public class CounterCallHandlerFactory extends CallHandlerFactory<CountersLoader.CountersListener> {

    @Override
    protected CountersLoader.CountersListener createHandler(final Call call, final CountersLoader.CountersListener listener) {
        return new CountersLoader.CountersListener() {
            @Override
            public void onCountersChanged(CountersLoader.Counters counters) {
                // Once detachHandler has run after this handler was made, the counters are logged
                // as dropped and not delivered.
                if (call.isLive("onCountersChanged")) {
                    listener.onCountersChanged(counters);
                }
            }
        };
    }
}
