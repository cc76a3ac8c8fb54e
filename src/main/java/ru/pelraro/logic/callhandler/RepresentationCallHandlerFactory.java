/*
 * Wraps a thread representation listener so that count and thread callbacks reach it only when
 * call.isLive returns true for the event's label; unlike the items factory, nothing looks at the
 * results on the way.
 */
package ru.pelraro.logic.callhandler;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cache.ThreadRepresentationLoader;

public class RepresentationCallHandlerFactory extends CallHandlerFactory<ThreadRepresentationLoader.ThreadRepresentationListener> {

    @Override
    protected ThreadRepresentationLoader.ThreadRepresentationListener createHandler(final Call call,
            final ThreadRepresentationLoader.ThreadRepresentationListener listener) {
        return new ThreadRepresentationLoader.ThreadRepresentationListener() {
            @Override
            public void onCount(int count) {
                // The count goes into the label, as values do for the paged list's events.
                if (call.isLive("onCount " + count)) {
                    listener.onCount(count);
                }
            }

            @Override
            public void onThread(MailThreadRepresentation thread) {
                if (call.isLive("onThread")) {
                    listener.onThread(thread);
                }
            }
        };
    }
}
