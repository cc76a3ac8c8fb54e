/*
 * Pairs one access callback with a listener that is told when an access check fails, and passes
 * each kind of failure to that listener along with the callback. The listener is held only through
 * a WeakReference, so the holder does not keep it alive. Once the listener has been collected,
 * every notify method silently does nothing. The callback is held strongly and goes unchanged as
 * the first argument of each listener call, so the listener knows exactly which request was
 * refused.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A common holder for all callbacks
 */
@LogConfig(logLevel = Level.D, logTag = "AccessCallBackHolder")
public class AccessCallBackHolder {

    private static final Log log = Log.getLog(AccessCallBackHolder.class);

    /**
     * Weak, so the holder never keeps the listener reachable. Each notify method reads it once
     * into a local, because a second get() could already return null.
     */
    private final WeakReference<AccessListener> errorListener;
    private AccessCallBack accessCallback;

    public AccessCallBackHolder(AccessListener errorListener, AccessCallBack callback) {
        this.errorListener = new WeakReference<>(errorListener);
        accessCallback = callback;
    }
    @Nullable
    public AccessListener getErrorListener() {
        return errorListener.get();
    }

    public void notifyAuthAccessDenied(MailboxProfile profile) {
        AccessListener listener = errorListener.get();
        log.d("onAuthAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onAuthAccessDenied(accessCallback, profile);
        }
    }

    public void notifyFolderAccessDenied(MailBoxFolder mailBoxFolder) {
        AccessListener listener = errorListener.get();
        // A null folder is dropped as well, so the listener never receives a null folder.
        if (listener != null && mailBoxFolder != null) {
            listener.onFolderAccessDenied(accessCallback, mailBoxFolder);
        }
    }

    public void notifyPinAccessDenied() {
        AccessListener listener = errorListener.get();
        log.d("onPinAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onPinAccessDenied(accessCallback);
        }
    }

    public void notifyActivityNotResumed() {
        AccessListener listener = errorListener.get();
        log.d("onPinAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onActivityNotResumed(accessCallback);
        }
    }

    public void notifyPermissionDenied(List<Permission> permissions) {
        AccessListener listener = errorListener.get();
        log.d("onPinAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onPermissionDenied(accessCallback, permissions);
        }
    }

    public void notifyDataManagerNotReady(DataManager dataManager) {
        AccessListener listener = errorListener.get();
        if (listener != null) {
            listener.onDataManagerNotReady(accessCallback, dataManager);
        }
    }


    public void notifyAccessibilityException() {
        AccessListener listener = errorListener.get();
        if (listener != null) {
            listener.onAccessibilityException(accessCallback);
        }
    }

    /**
     * The id that could not be resolved is passed on exactly as received.
     */
    public void notifyCannotResolveFolder(long id) {
        AccessListener listener = errorListener.get();
        if (listener != null) {
            listener.onCannotResolveFolder(accessCallback, id);
        }
    }

    @Override
    public String toString() {
        // Prints the WeakReference object itself, not the listener it points to.
        return  "Holder[" + "accessCallback = " + accessCallback + " errorListener = " + errorListener + "]";
    }
}
