/*
 * Delivers header information for one message to a registered result handler. The header given at
 * construction supplies the account, message id and thread id for every lookup. When that header
 * is comparable with a mail message, the first observe delivers it directly and also looks up the
 * stored message, delivering a header built from it if found. Otherwise observe looks up the
 * stored message and, when it is missing, issues a manual server request for the thread. Later
 * content changes repeat the lookup and deliver only when the message exists.
 */
package ru.pelraro.logic.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.arbiter.ArbiterCallback;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.mailbox.cmd.CommandObservable;

public class HeaderLoader extends ContentAccessor implements ContentObserver, DataSource2<HeaderLoader.HeaderListener> {

    private final ObservableContent content;
    private final DataManager dataManager;

    private DataManager.ResultHandler<HeaderListener> listener;
    /**
     * Assigned only in the constructor; its account name, message id and thread id drive every
     * lookup and the server request.
     */
    private HeaderInfo headerInfo;
    /**
     * Set from the initial header and cleared after its first direct delivery, so a later observe
     * takes the lookup-with-request path.
     */
    private boolean pendingHeaderRequest;

    public HeaderLoader(DataManager dataManager, ObservableContent content,
                        AccessSource contentManager, HeaderInfo headerInfo) {
        super(contentManager);
        this.content = content;
        this.dataManager = dataManager;
        this.headerInfo = headerInfo;
        this.pendingHeaderRequest = headerInfo.isComparableWithMailMessage();
    }

    @Override
    public void observe(DataManager.ResultHandler<HeaderListener> listener) {
        this.listener = listener;
        // This lookup delivers only if the message exists. It runs only for a pre-matched header,
        // since the lookup in the other branch already covers a stored message.
        if (pendingHeaderRequest) {
            loadHeaders(createUpdateCallback());
        }
        // Subscribing here means changes after this point trigger onContentChanged lookups.
        content.observe(this);
        if (pendingHeaderRequest) {
            pendingHeaderRequest = false; //engage only once
            // Hands the constructor's header to the handler as it is, without a lookup.
            deliverHeader(this.headerInfo);
        } else {
            // Single lookup: a missing message triggers a server request, while a found one is
            // delivered.
            loadHeaders(createHeaderCallback());
        }
    }

    @Override
    public void release() {
        // Only content changes were subscribed to, so only that subscription is removed.
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{"vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message"};
    }

    @Override
    public void onContentChanged() {
        // Uses the update callback, so a missing message on a change is ignored and never triggers
        // another server request.
        loadHeaders(createUpdateCallback());
    }

    private void loadHeaders(final CommandObservable.CommandCallback<MailMessage> callback) {
         // The message lookup runs inside an access session like all data access in this class.
         accessContent(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
                fetchMessage(callback);
            }
        });
    }

    /**
     * Null result means the message is not stored yet and triggers a server request; a found
     * message is turned into a header and delivered.
     */
    private CommandObservable.CommandCallback<MailMessage> createHeaderCallback() {
        return new ArbiterCallback() {
            @Override
            public void onDone(@Nullable Object o) {
                onMessage((MailMessage) o);
            }

            public void onMessage(@Nullable MailMessage object) {
                if (object == null) {
                    requestMessageByHeader();
                } else {
                    handleMessage(object);
                }
            }
        };
    }

    /**
     * Delivers only when the message exists; a null result is dropped silently.
     */
    private CommandObservable.CommandCallback<MailMessage> createUpdateCallback() {
        return new ArbiterCallback() {
            @Override
            public void onDone(@Nullable Object o) {
                onMessage((MailMessage) o);
            }

            public void onMessage(@Nullable MailMessage object) {
                if (object != null) {
                    handleMessage(object);
                }
            }
        };
    }

    private void handleMessage(@NonNull MailMessage mailMessage) {
        // A header built from the stored message goes to the handler, while the headerInfo field
        // keeps the original.
        HeaderInfo newHeader = HeaderInfoFactory.create(mailMessage);
        deliverHeader(newHeader);
    }

    private void deliverHeader(@NonNull final HeaderInfo header) {
        listener.handle(new DataManager.ValueCallback2<HeaderListener>() {
            @Override
            public void onValue(HeaderListener listener) {
                listener.onHeaderLoaded(header);
            }
        });
    }

    private void fetchMessage(CommandObservable.CommandCallback<MailMessage> callback) throws AccessibilityException {
        // The lookup is synchronous and the callback is invoked directly on the calling thread,
        // not through the main-thread executor.
        MailMessage message = dataManager.getMessage(headerInfo.getAccountName(), headerInfo.getMailMessageId());
        callback.onDone(message);
    }

    private void requestMessageByHeader() {
        // Opens its own access session, since the callback that calls this runs after the lookup's
        // session.
        accessContent(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
                requestHeader(accessCallBack);
            }
        });
    }

    private void requestHeader(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        // The returned command is not observed, so any delivery after this request has to come
        // through onContentChanged.
        CrudDataSource.RequestBuilder<Void, ?> requestBuilder = dataManager.getMessageUidCache().updateFlags(headerInfo.getThreadId(), 0);
        requestBuilder.withAccessCallBack(accessCallBack)
                .withInitiator(RequestInitiator.MANUAL)
                .withLimit(60)
                .execute();
    }

    /**
     * Called for each delivered header, whether the original or one rebuilt from the stored
     * message.
     */
    public interface HeaderListener {
        void onHeaderLoaded(@NonNull HeaderInfo mailMessage);
    }
}
