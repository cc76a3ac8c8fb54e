/*
 * Presenter event that loads mailbox folders and shows them on the mailbox view. The folders use
 * case is requested with false, while the dialog folder event in this package passes true, and raw
 * folders are converted by the presenter's provider before display.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cache.FoldersLoader;
import ru.pelraro.logic.callhandler.FoldersCallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.ui.fragments.mailbox.MailCloudInfoOwner;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;

public class LoadFoldersEvent
        extends BasePresenterUseCaseEvent<FoldersLoader.FoldersListener, FoldersLoader> {

    private static final long serialVersionUID = 6782936204837316901L;

    public LoadFoldersEvent(MailCloudInfoOwner owner) {
        super(owner, new FoldersCallHandlerFactory());
    }

    @Override
    protected FoldersLoader createUseCase(AccessCallBackHolder callback, DataManager dataManager) {
        // false here, true in the dialog folder event; what the flag selects is left to the data
        // manager.
        return dataManager.createFoldersUseCase(callback, false);
    }

    @Override
    protected FoldersLoader.FoldersListener createListener(@NonNull final MailCloudInfoOwner owner) {
        return new FoldersLoader.FoldersListener() {
            @Override
            public void onFoldersChanged(List<MailBoxFolder> folders) {
                List<Folder> convertedFolders =
                        ((NavDrawerDataSourceProvider) owner.getPresenterProvider()).convertFolders(folders);
                owner.getMailboxView().onFoldersLoaded(convertedFolders);
            }
        };
    }

}
