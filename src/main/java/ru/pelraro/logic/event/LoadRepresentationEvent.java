/*
 * Fragment event that loads the representation of one mail thread, chosen by folder id and thread
 * id, and forwards the result to the fragment. The listener maps the loader's thread callback to
 * onRepresentationLoaded and its count callback to onRepresentationError. Params is a serializable
 * pair of those ids with equality over both.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cache.ThreadRepresentationLoader;
import ru.pelraro.logic.callhandler.RepresentationCallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

public class LoadRepresentationEvent<T extends AbstractAccessFragment & LoadRepresentationEvent.RepresentationListener>
        extends FragmentUseCaseEvent<T, ThreadRepresentationLoader.ThreadRepresentationListener, ThreadRepresentationLoader> {

    private static final long serialVersionUID = -7267688888436541404L;

    /**
     * Fixed at construction, so each access loads the same thread.
     */
    private final Params mParams;

    public LoadRepresentationEvent(T fragment, Params params) {
        super(fragment, new RepresentationCallHandlerFactory());
        mParams = params;
    }

    @Override
    protected ThreadRepresentationLoader createUseCase(AccessCallBackHolder callback, DataManager dataManager) {
        // Folder id and thread id both come from the params.
        return dataManager.createThreadRepresentationUseCase(callback, mParams.getFolderId(), mParams.getThreadId());
    }

    @NonNull
    @Override
    protected ThreadRepresentationLoader.ThreadRepresentationListener createListener(@NonNull final T fragment) {
        return new ThreadRepresentationLoader.ThreadRepresentationListener() {
            @Override
            public void onThread(MailThreadRepresentation threadRepresentation) {
                fragment.onRepresentationLoaded(threadRepresentation);
            }

            @Override
            public void onCount(int messagesFromServer) {
                // The count callback is reported to the fragment as a representation error
                // carrying the number of messages from the server.
                fragment.onRepresentationError(messagesFromServer);
            }
        };
    }

    /**
     * Implemented by the fragment type parameter; one method for the result, one for the count.
     */
    public interface RepresentationListener {
        void onRepresentationLoaded(MailThreadRepresentation representation);

        void onRepresentationError(int messagesFromServer);
    }

    /**
     * Value object: two params are equal when both ids match.
     */
    public static class Params implements Serializable {

        private static final long serialVersionUID = 2143926350101417633L;

        private final long mFolderId;

        /**
         * May be null; equals compares it with Objects.equals, so two null ids match.
         */
        private final String mThreadId;

        public Params(long folderId, String threadId) {
            mFolderId = folderId;
            mThreadId = threadId;
        }

        public long getFolderId() {
            return mFolderId;
        }

        public String getThreadId() {
            return mThreadId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // instanceof also rejects null, so equals(null) is false.
            if (!(o instanceof Params)) {
                return false;
            }
            Params params = (Params) o;
            // Params(5, "a") equals Params(5, "a") but not Params(6, "a").
            return mFolderId == params.mFolderId && Objects.equals(mThreadId, params.mThreadId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, so equal params give equal hashes.
            return Objects.hash(mFolderId, mThreadId);
        }

    }

}
