package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.BaseMailActivity;

/**
 * Access work of a mail screen that resolves a denied authorization itself; it is run with itself
 * as error listener, and every other access error goes to the screen, which resolves the access
 * errors of its events (see BaseMailActivity.provideAccessExecutor). The screen is held only while
 * it lives.
 */
public abstract class AuthAccessEvent<T extends BaseMailActivity> implements AccessCallBack, AccessListener, Serializable {

    private static final long serialVersionUID = -1905446137512263398L;

    private transient T activity;

    protected AuthAccessEvent(T activity) {
        this.activity = activity;
    }

    public T getActivity() {
        return activity;
    }

    private AccessListener getScreenListener() {
        return (AccessListener) activity;
    }

    @Override
    public abstract void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile);

    @Override
    public void onAccessibilityException(AccessCallBack cb) {
        getScreenListener().onAccessibilityException(cb);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager) {
        getScreenListener().onDataManagerNotReady(cb, dataManager);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack cb, long folderId) {
        getScreenListener().onCannotResolveFolder(cb, folderId);
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack cb, MailBoxFolder folder) {
        getScreenListener().onFolderAccessDenied(cb, folder);
    }

    @Override
    public void onActivityNotResumed(AccessCallBack cb) {
        getScreenListener().onActivityNotResumed(cb);
    }

    @Override
    public void onPermissionDenied(AccessCallBack cb, List<Permission> permissions) {
        getScreenListener().onPermissionDenied(cb, permissions);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack cb) {
        getScreenListener().onPinAccessDenied(cb);
    }
}
