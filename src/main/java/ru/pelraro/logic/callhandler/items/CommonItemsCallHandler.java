package ru.pelraro.logic.callhandler.items;

import java.util.List;

import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.util.log.Log;

/**
 * Logs a loaded page of mixed folder entities.
 */
public class CommonItemsCallHandler implements ItemsCallHandler<List<FolderEntity<?>>> {

    @Override
    public void onItems(Log log, List<FolderEntity<?>> items) {
        log.d("loaded " + items.size() + " folder entities");
    }
}
