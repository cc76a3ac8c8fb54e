/*
 * Wraps a header listener so that a loaded header reaches it only while its handler has not been
 * detached.
 */
package ru.pelraro.logic.callhandler;

import android.support.annotation.NonNull;

import ru.pelraro.logic.cache.HeaderLoader;
import ru.pelraro.logic.header.HeaderInfo;

public class HeaderCallHandlerFactory extends CallHandlerFactory<HeaderLoader.HeaderListener> {

    @Override
    protected HeaderLoader.HeaderListener createHandler(final Call call, final HeaderLoader.HeaderListener listener) {
        return new HeaderLoader.HeaderListener() {
            @Override
            public void onHeaderLoaded(@NonNull HeaderInfo header) {
                // Once detachHandler has run after this handler was made, the header is logged as
                // dropped and never reaches the listener.
                if (call.isLive("onHeaderLoaded")) {
                    listener.onHeaderLoaded(header);
                }
            }
        };
    }
}
