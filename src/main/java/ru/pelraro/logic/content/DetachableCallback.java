/*
 * Bridges a DataManager result to whatever object currently owns the callback: handle() gives the
 * ValueCallback2 the owner's handler from getCallHandler, and does nothing while no owner is
 * attached. Owners come and go through onAttach and onDetach. Because the owner field is
 * transient, a deserialized instance starts detached until onAttach runs.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DetachableCallback")
public abstract class DetachableCallback<T, C> implements Serializable,
        DataManager.ResultHandler<C>,
        Detachable<T> {
    private static final long serialVersionUID = 5053442108203105419L;

    private transient T owner;

    private static final transient Log log = Log.getLog(DetachableCallback.class);

    public DetachableCallback(T owner) {
        this.owner = owner;
    }

    @Override
    public void handle(DataManager.ValueCallback2<C> callback) {
        // While detached, the result is dropped; nothing is kept for a later owner.
        if (owner != null) {
            callback.onValue(getCallHandler(owner));
        }
    }

    @Override
    public void onAttach(T newOwner) {
        // Reattaching the same owner is allowed. Attaching a different owner while one is still
        // attached throws, so onDetach must run before the callback is handed to a new owner.
        if (owner != null && owner != newOwner) {
            throw new IllegalArgumentException(
                    String.format("Previous owner (%s) hasn't been detached from %s! Research why it happens (new owner is %s)",
                            getDebugInfo(owner), this, getDebugInfo(newOwner)));
        }
        log.d("Set reference to owner " + newOwner + " for " + this);
        owner = newOwner;
    }

    @Override
    public void onDetach() {
        log.d("Clear refs owner = " + owner + " in " + this);
        owner = null;
    }

    @Override
    public final boolean isEmpty() {
        return owner == null;
    }

    @NonNull
    protected abstract C getCallHandler(@NonNull T owner);

    /**
     * Used only to build the onAttach error message. Subclasses can override it to describe their
     * owners.
     */
    protected String getDebugInfo(T owner) {
        return String.valueOf(owner);
    }

    @CheckForNull
    @Nullable
    public T getOwner() {
        return owner;
    }

    /**
     * @return non-null owner reference; throws if the owner has been detached
     */
    @NonNull
    public T getOwnerOrThrow() {
        if (owner == null) {
            throw createAccessNullPointerException("getOwnerOrThrow()");
        } else {
            return owner;
        }
    }

    @NonNull
    protected NullPointerException createAccessNullPointerException(String methodName) {
        return new NullPointerException(String.format("Calling %s when listener is not attached. "
                        + "Such call is valid ONLY in access() method. "
                        + "Otherwise, presence of requested data is not guaranteed.",
                methodName));
    }
}
