package ru.pelraro.logic.callhandler.items;

import ru.pelraro.util.log.Log;

/**
 * Looks at a loaded result of a list before it reaches the list.
 */
public interface ItemsCallHandler<R> {
    void onItems(Log log, R items);
}
