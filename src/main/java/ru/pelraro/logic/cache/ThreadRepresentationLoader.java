/*
 * Finds one thread's representation in a folder, along with its message count, and pushes both to
 * a listener. observe stores the handler, runs a reload and then registers for content changes,
 * and each change runs the same reload. A reload lists the folder's thread representations through
 * an access-checked request, observes the result on the main thread and picks the entry whose mail
 * thread id matches. It then runs a second access-checked step that counts the thread's message
 * ids. release only stops observing.
 */
package ru.pelraro.logic.cache;

import java.util.List;

import ru.pelraro.arbiter.ArbiterCallback;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;

public class ThreadRepresentationLoader extends ContentAccessor implements ContentObserver, DataSource2<ThreadRepresentationLoader.ThreadRepresentationListener> {

    private final DataManager dataManager;
    private final ObservableContent observable;
    private final Long folderId;
    private final String threadId;
    /**
     * Set by observe before the first reload; every push to the listener goes through it.
     */
    private DataManager.ResultHandler<ThreadRepresentationListener> handler;

    public ThreadRepresentationLoader(DataManager dataManager, ObservableContent observable, AccessSource accessSource, Long folderId, String threadId) {
        super(accessSource);
        this.dataManager = dataManager;
        this.observable = observable;
        this.folderId = folderId;
        this.threadId = threadId;
    }

    @Override
    public void observe(DataManager.ResultHandler<ThreadRepresentationListener> resultHandler) {
        // Must be set before reload, because the result callbacks push through it.
        handler = resultHandler;
        reload();
        observable.observe(this);
    }

    @Override
    public void release() {
        observable.release(this);
    }

    /**
     * Four content types: thread representations as list and as item, folders, and meta threads.
     * Any change reported through onContentChanged reloads both the thread and the count.
     */
    @Override
    public String[] getContentTypes() {
        return new String[] {
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.meta_threads"
        };
    }

    @Override
    public void onContentChanged() {
        reload();
    }

    private void reload() {
        accessContent(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                requestThreads(holder);
            }
        });
    }

    /**
     * The folder's thread list is requested with the access holder and observed on the main
     * thread; the raw List result is handed to handleThreads.
     */
    private void requestThreads(AccessCallBackHolder holder) throws AccessibilityException {
        ((CommandObservable) ((CrudDataSource.RequestBuilder) dataManager.getThreadIdCache().listFor(folderId)
                .withAccessCallBack(holder)).withLimit(0).execute()).observe(CommandExecutors.mainThread(), new ArbiterCallback() {
            @Override
            public void onDone(Object result) {
                onThreadsLoaded((List) result);
            }

            public void onThreadsLoaded(List<MailThreadRepresentation> result) {
                handleThreads(result);
            }
        });
    }

    /**
     * Only the first representation whose thread id equals threadId is pushed, and nothing is
     * pushed if none matches; the count step runs in either case.
     */
    private void handleThreads(List<MailThreadRepresentation> result) {
        for (final MailThreadRepresentation thread : result) {
            if (thread.getMailThread().getId().equals(threadId)) {
                handler.handle(new DataManager.ValueCallback2<ThreadRepresentationListener>() {
                    @Override
                    public void onValue(ThreadRepresentationListener listener) {
                        listener.onThread(thread);
                    }
                });
                break;
            }
        }
        accessContent(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                countThreads();
            }
        });
    }

    /**
     * executeCount returns the number directly, so the value is ready before the push; an access
     * failure is thrown out to accessContent.
     */
    private void countThreads() throws AccessibilityException {
        final int count = dataManager.getMessageUidCache().countFor(threadId).executeCount();
        handler.handle(new DataManager.ValueCallback2<ThreadRepresentationListener>() {
            @Override
            public void onValue(ThreadRepresentationListener listener) {
                listener.onCount(count);
            }
        });
    }

    public interface ThreadRepresentationListener {

        void onCount(int count);

        void onThread(MailThreadRepresentation thread);
    }
}
