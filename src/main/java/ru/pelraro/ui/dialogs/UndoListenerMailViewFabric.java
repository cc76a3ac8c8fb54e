package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.cmd.UndoPreparedListener;

/**
 * The undo listeners of the mail view's actions: an undo that runs is counted as the mail view's
 * "Message_Action_Undo" event, with the action it undid (named as the mail view names its actions).
 */
public class UndoListenerMailViewFabric implements UndoListenerFabric {

    private static final long serialVersionUID = 1L;

    @Override
    public UndoPreparedListener getForFolder(long folderId) {
        return new MailViewUndoListener(getMoveAction(folderId));
    }

    @Override
    public UndoPreparedListener getNotSpamListener() {
        return new MailViewUndoListener("MarkNotSpam");
    }

    /**
     * -1 deletes, 500002 is the trash, 500009 the archive, 950 the spam folder.
     */
    private static String getMoveAction(long folderId) {
        if (folderId == -1L) {
            return "Delete";
        }
        if (folderId == 500002L) {
            return "MoveToBin";
        }
        if (folderId == 500009L) {
            return "Archive";
        }
        if (folderId == 950L) {
            return "MarkSpam";
        }
        return "Move";
    }

    private static class MailViewUndoListener implements UndoPreparedListener {

        private static final long serialVersionUID = 1L;

        private final String action;

        MailViewUndoListener(String action) {
            this.action = action;
        }

        @Override
        public void onUndoPrepared() {
        }

        @Override
        public void onUndoCancelled() {
        }

        @Override
        public void onUndoRun(@NonNull Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", action);
            AnalyticsTracker.from(context).logEvent("Message_Action_Undo", params);
        }
    }
}
