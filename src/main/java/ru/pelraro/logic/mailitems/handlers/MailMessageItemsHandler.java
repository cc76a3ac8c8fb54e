/*
 * Writes one verbose log line per mail item, with its id and folder, to the log the caller passes
 * in.
 */
package ru.pelraro.logic.mailitems.handlers;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.callhandler.items.ItemsCallHandler;
import ru.pelraro.util.log.Log;

/**
 * Logs each loaded mail of a list.
 */
public class MailMessageItemsHandler implements ItemsCallHandler<MailMessage> {

    @Override
    public void onItems(Log log, MailMessage message) {
        log.v("mail " + message.getId() + " in folder " + message.getFolderId());
    }
}
