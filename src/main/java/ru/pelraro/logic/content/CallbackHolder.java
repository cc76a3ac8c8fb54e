package ru.pelraro.logic.content;

/**
 * Makes the callback that receives a requested message's content, once, when the content is
 * there.
 */
public abstract class CallbackHolder {

    private DataManager.MessageContentCallback callback;

    protected abstract DataManager.MessageContentCallback createCallback();

    public DataManager.MessageContentCallback getCallback() {
        if (callback == null) {
            callback = createCallback();
        }
        return callback;
    }
}
