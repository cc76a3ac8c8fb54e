package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Access-checked work of an owner. It is run by an {@link AccessExecutor} with itself as error
 * listener: an access error goes to the owner's callback host, which resolves it and runs the event
 * again. The owner is held only while attached; results that come while it is detached are dropped.
 *
 * @param <T> the owner
 * @param <C> the call handler the owner gets the results through
 */
public abstract class BaseAccessEvent<T extends Attachable, C> implements AccessCallBack, AccessListener,
        Detachable<T>, DataManager.ResultHandler<C>, Serializable {

    private static final long serialVersionUID = 3126045207719348021L;

    private transient T owner;
    private boolean logicallyComplete;
    private AccessStateVisitorAcceptor.ErrorState errorState = AccessStateVisitorAcceptor.ErrorState.OK;

    protected BaseAccessEvent(T owner) {
        this.owner = owner;
    }

    @Nullable
    public T getOwner() {
        return owner;
    }

    @NonNull
    public T getOwnerOrThrow() {
        if (owner == null) {
            throw new IllegalStateException("Owner of " + this + " is detached");
        }
        return owner;
    }

    @Nullable
    public abstract Context getAppContext();

    @NonNull
    public Context getAppContextOrThrow() {
        Context context = getAppContext();
        if (context == null) {
            throw new IllegalStateException("No context for " + this);
        }
        return context;
    }

    @NonNull
    public CommonDataManager getDataManagerOrThrow() {
        Context context = getAppContext();
        if (context == null) {
            throw new IllegalStateException("No context for " + this);
        }
        return CommonDataManager.from(context);
    }

    @NonNull
    protected abstract C getCallHandler(@NonNull T owner);

    /**
     * Hands the result to the owner's call handler, or drops it while the owner is detached.
     */
    @Override
    public void handle(DataManager.ValueCallback2<C> callback) {
        T owner = getOwner();
        if (owner != null) {
            callback.onValue(getCallHandler(owner));
        }
        onAccessed();
    }

    /**
     * Called once the work has delivered its result.
     */
    public void onAccessed() {
        T owner = getOwner();
        if (owner != null) {
            onAccess(owner);
        }
    }

    protected void onAccess(@NonNull T owner) {
    }

    /**
     * Called after an access error was handed to the callback host.
     */
    public void onAccessDenied() {
        errorState = AccessStateVisitorAcceptor.ErrorState.ACCESS_DENIED;
    }

    public void setErrorState(AccessStateVisitorAcceptor.ErrorState errorState) {
        this.errorState = errorState;
    }

    public AccessStateVisitorAcceptor.ErrorState getErrorState() {
        return errorState;
    }

    /**
     * The error thrown when the owner or its data manager is gone while the named method runs.
     */
    protected NullPointerException createAccessNullPointerException(String method) {
        return new NullPointerException(method + " of " + this + ": owner or data manager is gone");
    }

    public void onEventComplete() {
    }

    /**
     * @return whether the cancel was handled here
     */
    public boolean onCancelled() {
        return false;
    }

    public boolean isLogicallyComplete() {
        return logicallyComplete;
    }

    public void setLogicallyComplete(boolean logicallyComplete) {
        this.logicallyComplete = logicallyComplete;
    }

    /**
     * Whether the event is saved with its owner's state and restored with it.
     */
    public Recoverable isRecoverable() {
        return new Recoverable.True();
    }

    @Override
    public void onAttach(T owner) {
        this.owner = owner;
    }

    @Override
    public void onDetach() {
        owner = null;
    }

    @Override
    public boolean isEmpty() {
        return owner == null;
    }

    @Nullable
    private AccessListener getHost() {
        return owner == null ? null : owner.getCallbackHost();
    }

    @Override
    public void onAccessibilityException(AccessCallBack cb) {
        AccessListener host = getHost();
        if (host != null) {
            host.onAccessibilityException(cb);
        }
        onAccessDenied();
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager) {
        AccessListener host = getHost();
        if (host != null) {
            host.onDataManagerNotReady(cb, dataManager);
        }
        onAccessDenied();
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile) {
        AccessListener host = getHost();
        if (host != null) {
            host.onAuthAccessDenied(cb, deniedProfile);
        }
        onAccessDenied();
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack cb, long folderId) {
        AccessListener host = getHost();
        if (host != null) {
            host.onCannotResolveFolder(cb, folderId);
        }
        onAccessDenied();
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack cb, MailBoxFolder folder) {
        AccessListener host = getHost();
        if (host != null) {
            host.onFolderAccessDenied(cb, folder);
        }
        onAccessDenied();
    }

    @Override
    public void onActivityNotResumed(AccessCallBack cb) {
        AccessListener host = getHost();
        if (host != null) {
            host.onActivityNotResumed(cb);
        }
        onAccessDenied();
    }

    @Override
    public void onPermissionDenied(AccessCallBack cb, List<Permission> permissions) {
        AccessListener host = getHost();
        if (host != null) {
            host.onPermissionDenied(cb, permissions);
        }
        onAccessDenied();
    }

    @Override
    public void onPinAccessDenied(AccessCallBack cb) {
        AccessListener host = getHost();
        if (host != null) {
            host.onPinAccessDenied(cb);
        }
        onAccessDenied();
    }
}
