/*
 * Writes one verbose log line per thread item, naming its thread id and folder, to the log the
 * caller hands in.
 */
package ru.pelraro.logic.mailitems.handlers;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.callhandler.items.ItemsCallHandler;
import ru.pelraro.util.log.Log;

/**
 * Logs each loaded thread of a list.
 */
public class ThreadRepresentationItemsHandler implements ItemsCallHandler<MailThreadRepresentation> {

    @Override
    public void onItems(Log log, MailThreadRepresentation thread) {
        log.v("thread " + thread.getMailThreadId() + " in folder " + thread.getFolderId());
    }
}
