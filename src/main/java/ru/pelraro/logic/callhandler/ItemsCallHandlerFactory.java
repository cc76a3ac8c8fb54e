/*
 * Wraps a paged list listener so that each callback reaches it only when call.isLive returns true
 * for a short label naming the event. Before an item reaches the listener, the shared items
 * handler sees it with the call's log. Each wrapper holds only the call, the listener and the
 * handler, and adds no state of its own.
 */
package ru.pelraro.logic.callhandler;

import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.logic.callhandler.items.ItemsCallHandler;
import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.RefreshResult;

/**
 * Call handlers of a paged list; each loaded result first goes through the items handler.
 */
public class ItemsCallHandlerFactory<R> extends CallHandlerFactory<PagedContentLoader.PagedContentListener<R>> {

    /**
     * Shared by every wrapper this factory makes; it sees each item before the listener does.
     */
    private final ItemsCallHandler<R> itemsHandler;

    public ItemsCallHandlerFactory(ItemsCallHandler<R> itemsHandler) {
        this.itemsHandler = itemsHandler;
    }

    @Override
    protected PagedContentLoader.PagedContentListener<R> createHandler(final Call call, final PagedContentLoader.PagedContentListener<R> listener) {
        // A new wrapper for each call, closing over that call and its listener.
        return new PagedContentLoader.PagedContentListener<R>() {
            @Override
            public void onStart() {
                if (call.isLive("onStart")) {
                    listener.onStart();
                }
            }

            @Override
            public void onItem(R item) {
                if (call.isLive("onItem")) {
                    // The handler runs first, so a throw from it keeps the item from reaching the
                    // listener.
                    itemsHandler.onItems(call.getLog(), item);
                    listener.onItem(item);
                }
            }

            @Override
            public void onResult(RefreshResult result) {
                // The result's string form goes into the label, as the values do for the later
                // events, while onStart, onItem and onSource pass only their name.
                if (call.isLive("onResult " + result)) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onSource(CountEvent event) {
                if (call.isLive("onSource")) {
                    listener.onSource(event);
                }
            }

            @Override
            public void onHasMore(boolean hasMore) {
                if (call.isLive("onHasMore " + hasMore)) {
                    listener.onHasMore(hasMore);
                }
            }

            @Override
            public void onTimestamp(long timestamp) {
                if (call.isLive("onTimestamp " + timestamp)) {
                    listener.onTimestamp(timestamp);
                }
            }

            @Override
            public void onRefreshing(boolean show) {
                if (call.isLive("onRefreshing " + show)) {
                    listener.onRefreshing(show);
                }
            }
        };
    }
}
