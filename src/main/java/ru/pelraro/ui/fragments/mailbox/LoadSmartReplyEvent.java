/*
 * Loads smart reply suggestions for one message and passes them to the requesting fragment, which
 * must also implement SmartRepliesListener. access asks the DataManager for replies to the stored
 * message id and passes this event along. getCallHandler supplies the EmailsCallback that forwards
 * a non-empty result to the fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;

class LoadSmartReplyEvent<T extends BaseMailboxFragment & LoadSmartReplyEvent.SmartRepliesListener> extends FragmentAccessEvent<T, DataManager.EmailsCallback> {

    private static final long serialVersionUID = 4174572970421544716L;

    /**
     * Id of the message whose replies are requested; it is passed to the DataManager without any
     * check.
     */
    private final String mMessageId;

    protected LoadSmartReplyEvent(T fragment, String messageId) {
        super(fragment);
        this.mMessageId = messageId;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().loadSmartReplies(mMessageId, this);
    }

    @NonNull
    @Override
    protected DataManager.EmailsCallback getCallHandler(@NonNull final T fragment) {
        return new DataManager.EmailsCallback() {
            @Override
            public void onLoaded(List<String> emails) {
                // An empty list is skipped, so the listener is only called with at least one
                // reply.
                if (!emails.isEmpty()) {
                    fragment.onSmartRepliesLoaded(emails);
                }
            }
        };
    }

    /**
     * Implemented by the fragment type T to receive the reply strings.
     */
    public interface SmartRepliesListener {
        void onSmartRepliesLoaded(List<String> smartReplies);
    }
}
