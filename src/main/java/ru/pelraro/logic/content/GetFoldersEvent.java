/*
 * Loads the stored folder list of one account through the data manager, with this event as the
 * listener source. The handler built for the owner shows the loaded folders on it and then
 * completes the event; on error it only completes the event.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.mailbox.FoldersView;

/**
 * Reads the stored folders of an account and shows them on the owner.
 */
public abstract class GetFoldersEvent<T extends Fragment & Attachable & FoldersView>
        extends FragmentAccessEvent<T, DataManager.FoldersListener> {

    private static final long serialVersionUID = 1L;

    private final String accountName;

    protected GetFoldersEvent(T owner, String accountName) {
        super(owner);
        this.accountName = accountName;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        getDataManagerOrThrow().loadFolderListByAccount(accountName, this);
    }

    @NonNull
    @Override
    protected DataManager.FoldersListener getCallHandler(@NonNull final T owner) {
        return new DataManager.FoldersListener() {
            @Override
            public void onError() {
                // On error the owner is not touched, but the event is still completed, as on
                // success.
                onEventComplete();
            }

            @Override
            public void onLoaded(List<MailBoxFolder> folders) {
                // The list goes through FolderBase.foldersWithoutAllMail before it reaches the
                // owner, and it is shown before the event is completed.
                owner.showFolders(FolderBase.foldersWithoutAllMail(folders));
                onEventComplete();
            }
        };
    }
}
