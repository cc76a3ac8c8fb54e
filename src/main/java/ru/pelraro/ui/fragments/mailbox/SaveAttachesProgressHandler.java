/*
 * Receives download progress from the command that saves attachments and moves the bar of the
 * progress dialog found under the save event's dialog tag. Every update is posted to the main
 * thread, and the dialog is looked up again at that moment, so an update that arrives while no
 * fragment is attached, or while the dialog is not shown, is dropped. The object is serializable,
 * but the fragment and the handler are not kept, so after it is restored onAttach has to supply
 * the fragment again.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;

import ru.pelraro.data.cmd.server.DownloadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.ui.dialogs.ProgressDialog;

/**
 * Moves the bar of an attachment save's progress dialog as the download goes on, while the
 * fragment that shows the dialog is attached.
 */
public class SaveAttachesProgressHandler<T extends BaseMailboxFragment> implements CommandCallback2<DownloadAttachmentsCommand.Progress>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null between onDetach and the next onAttach, and after the object is restored, because it is
     * not serialized.
     */
    private transient T fragment;
    private transient Handler handler;

    public SaveAttachesProgressHandler(T fragment) {
        this.fragment = fragment;
    }

    public void onAttach(T fragment) {
        this.fragment = fragment;
    }

    public void onDetach() {
        fragment = null;
    }

    @Override
    public void onCallback(final DownloadAttachmentsCommand.Progress progress) {
        // Made lazily because the field is transient and is null again after the object is
        // restored.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The callback may arrive on any thread, so the dialog is only ever touched on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local variable so a detach that happens between the checks
                // below cannot leave a half-checked reference in use.
                T owner = fragment;
                FragmentManager manager = owner != null ? owner.getFragmentManager() : null;
                ProgressDialog dialog = manager != null ? (ProgressDialog) manager
                        .findFragmentByTag(AbstractSaveAttachesEvent.TAG_SAVE_ATTACHES_PROGRESS_DIALOG) : null;
                if (dialog != null) {
                    // The loaded amount is a long and is cast to int for the dialog.
                    dialog.setProgress((int) progress.getLoaded());
                }
            }
        });
    }
}
