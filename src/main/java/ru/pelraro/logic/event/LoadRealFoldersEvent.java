/*
 * Event that loads the folder list for a dialog fragment. The folders use case is requested with
 * true, and the fragment receives the folders after FolderBase.foldersWithoutAllMail has filtered
 * them. Observing, re-attaching and releasing come from the fragment use-case base.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cache.FoldersLoader;
import ru.pelraro.logic.callhandler.FoldersCallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderBase;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;

public class LoadRealFoldersEvent<T extends AbstractAccessDialogFragment & LoadRealFoldersEvent.RealFoldersListener>
        extends FragmentUseCaseEvent<T, FoldersLoader.FoldersListener, FoldersLoader> {

    private static final long serialVersionUID = 4919152619948761596L;

    public LoadRealFoldersEvent(T fragment) {
        super(fragment, new FoldersCallHandlerFactory());
    }

    @Override
    protected FoldersLoader createUseCase(AccessCallBackHolder callback,
                                          DataManager dataManager) {
        // true here, false in the presenter folder event; the data manager decides what it
        // selects.
        return dataManager.createFoldersUseCase(callback, true);
    }

    @NonNull
    @Override
    protected FoldersLoader.FoldersListener createListener(@NonNull final T fragment) {
        return new FoldersLoader.FoldersListener() {
            @Override
            public void onFoldersChanged(List<MailBoxFolder> folders) {
                // The fragment never sees the unfiltered list from the loader.
                List<MailBoxFolder> foldersList = FolderBase.foldersWithoutAllMail(folders);
                fragment.onFoldersLoaded(foldersList);
            }
        };
    }

    @Override
    public void handle(DataManager.ValueCallback2<FoldersLoader.FoldersListener> receiver) {
        T owner = getOwner();
        if (owner != null) {
            receiver.onValue(getCallHandler(owner));
        }
    }

    /**
     * Implemented by the dialog fragment type parameter.
     */
    public interface RealFoldersListener {
        void onFoldersLoaded(List<MailBoxFolder> folders);
    }

}
