package ru.pelraro.logic.callhandler.items;

import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.util.log.Log;

/**
 * Hands each item of a loaded page to the handler of its item type.
 */
public class ConcreteItemsCallHandler<T> implements ItemsCallHandler<DataEvent<T>> {

    private final ItemsCallHandler<T> itemHandler;

    public ConcreteItemsCallHandler(ItemsCallHandler<T> itemHandler) {
        this.itemHandler = itemHandler;
    }

    @Override
    public void onItems(Log log, DataEvent<T> items) {
        log.d("loaded " + items.getItems().size() + " items");
        for (T item : items.getItems()) {
            itemHandler.onItems(log, item);
        }
    }
}
