/*
 * Fragment event that loads detailed header info and passes it to the fragment. The header given
 * at construction is the loader's input on every access. A folder access denial becomes an
 * onAccessDenied call on the fragment instead of the parent's handling.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cache.HeaderLoader;
import ru.pelraro.logic.callhandler.HeaderCallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadHeaderInfoEvent")
public class LoadHeaderInfoEvent<T extends AbstractAccessFragment & LoadHeaderInfoEvent.HeaderInfoListener>
        extends FragmentUseCaseEvent<T, HeaderLoader.HeaderListener, HeaderLoader> {

    private static final long serialVersionUID = 9074578488588399815L;

    /**
     * Input for every use case this event creates; not transient, so it is part of the event's
     * serialized form.
     */
    private HeaderInfo mHeaderInfo;

    public LoadHeaderInfoEvent(T fragment, HeaderInfo headerInfo) {
        super(fragment, new HeaderCallHandlerFactory());
        mHeaderInfo = headerInfo;
    }

    @Override
    protected HeaderLoader createUseCase(AccessCallBackHolder callback, DataManager dataManager) {
        // Each access asks the data manager for details of the same header.
        return dataManager.loadHeaderDetails(callback, mHeaderInfo);
    }

    @NonNull
    @Override
    protected HeaderLoader.HeaderListener createListener(@NonNull final T fragment) {
        return new HeaderLoader.HeaderListener() {
            @Override
            public void onHeaderLoaded(HeaderInfo headerDetails) {
                fragment.onHeaderInfoLoaded(headerDetails);
            }
        };
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
        // Replaces the parent's handling entirely; the fragment is told only while it is added to
        // its activity, and the cast relies on the type bound.
        AbstractAccessFragment owner = getOwner();
        if (owner != null && owner.isAdded()) {
            ((HeaderInfoListener) owner).onAccessDenied();
        }
    }

    /**
     * Implemented by the fragment type parameter, which gets the loaded details or the denial.
     */
    public interface HeaderInfoListener {
        void onHeaderInfoLoaded(HeaderInfo headerInfo);

        void onAccessDenied();
    }

}
