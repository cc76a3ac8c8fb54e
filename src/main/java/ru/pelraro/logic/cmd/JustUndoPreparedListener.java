package ru.pelraro.logic.cmd;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Tells the lists of an account that its mails changed, once an edit is stored (its undo is
 * prepared) and again when the undo has run. A move (invalidateAll) also changes the folders'
 * counters. Async posts the notifications to the main thread.
 */
public class JustUndoPreparedListener implements UndoPreparedListener {

    private static final long serialVersionUID = 1L;

    private final transient CommonDataManager dataManager;
    private final String login;
    private final boolean invalidateAll;
    private final boolean async;

    public JustUndoPreparedListener(CommonDataManager dataManager, String login, boolean invalidateAll, boolean async) {
        this.dataManager = dataManager;
        this.login = login;
        this.invalidateAll = invalidateAll;
        this.async = async;
    }

    @Override
    public void onUndoPrepared() {
        notifyChanged();
    }

    @Override
    public void onUndoCancelled() {
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
        notifyChanged();
    }

    private void notifyChanged() {
        notify(MailMessage.getContentUri(login));
        notify(MailThreadRepresentation.getContentUri(login));
        if (invalidateAll) {
            notify(UriMapper.getFolderContentUri(login));
        }
    }

    private void notify(Uri uri) {
        if (async) {
            dataManager.notifyResourceChangedAsync(uri);
        } else {
            dataManager.notifyResourceChanged(uri);
        }
    }
}
