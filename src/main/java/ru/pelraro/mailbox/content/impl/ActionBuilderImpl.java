/*
 * A fluent builder that collects access checks and listeners before it runs an action. Each
 * with... method either forwards a setting to the shared PendingAccessChecker or stores a
 * listener, then returns this as the self type T so that calls chain in subclasses. Both doAction
 * variants call performChecks first, and the action runs only if no AccessibilityException is
 * thrown. The builder also acts as the checker's FolderResolver and looks folders up through the
 * data manager with the current profile and callback holder, so withCustomProfile and
 * withAccessCallBack change later lookups.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.CmdCompleteListener;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.ActionBuilder;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;

/**
 * T is the concrete builder type, so each chained call returns the subclass and not this base
 * type.
 */
public class ActionBuilderImpl<T extends ActionBuilderImpl<?>> implements ActionBuilder<T>, PendingAccessChecker.FolderResolver {

    private final Context mContext;
    private final CommonDataManager mDataManager;
    private final PendingAccessChecker mAccessChecker;
    private CmdCompleteListener mCmdCompleteListener;
    private SingleCommandCallback mSingleCommandCallback;
    private AccessCallBackHolder mAccessCallBackHolder;
    private MailboxContext mMailboxContext;

    public ActionBuilderImpl(Context context, CommonDataManager dataManager) {
        mContext = context;
        mDataManager = dataManager;
        // The default mailbox context comes from the data manager; withCustomProfile can replace
        // it later.
        mMailboxContext = mDataManager.getMailboxContext();
        // this is passed as the FolderResolver that this class implements through resolveFolder.
        mAccessChecker = new PendingAccessChecker(context, mMailboxContext, mDataManager, this);
    }

    @Override
    public T withCustomProfile(MailboxProfile profile) {
        // The new context is pushed to the checker as well, so that the checks and resolveFolder
        // both use the custom profile.
        mMailboxContext = new BaseMailboxContext(profile);
        mAccessChecker.setMailboxContext(mMailboxContext);
        return thisImpl();
    }

    @Override
    public T withoutAuthorizedAccessCheck() {
        mAccessChecker.disableAuthorizedAccessCheck();
        return thisImpl();
    }

    @Override
    public T withoutPinAccessCheck() {
        mAccessChecker.disablePinAccessCheck();
        return thisImpl();
    }

    @Override
    public T withAccessCallBack(AccessCallBackHolder callBackHolder) {
        // Only stored here. It is handed to getFolder on each resolveFolder call and stays null if
        // this method is never called.
        mAccessCallBackHolder = callBackHolder;
        return thisImpl();
    }

    protected AccessCallBackHolder getAccessCallBackHolder() {
        return mAccessCallBackHolder;
    }

    @Override
    public T withoutDataManagerCheck() {
        mAccessChecker.disableDataManagerCheck();
        return thisImpl();
    }

    @Override
    public T withFolderAccessCheck(long folderId) {
        mAccessChecker.addFolderAccessCheck(folderId);
        return thisImpl();
    }

    @Override
    public T withoutAllFoldersAccessCheck() {
        mAccessChecker.disableAllFoldersAccessCheck();
        return thisImpl();
    }

    @Override
    public T withPendingAccessCheck(long folderId) {
        mAccessChecker.addPendingFolderAccessCheck(folderId);
        return thisImpl();
    }

    @Override
    public T withoutAccessCheck(long folderId) {
        mAccessChecker.skipFolderAccessCheck(folderId);
        return thisImpl();
    }

    @Override
    public T withPermissionCheck(Permission permission) {
        mAccessChecker.addPermissionCheck(permission);
        return thisImpl();
    }

    @Override
    public T doAction(ActionBuilder.AccessAction action) throws AccessibilityException {
        // If a check throws AccessibilityException, the action never runs.
        performChecks();
        action.run();
        return thisImpl();
    }

    @Override
    public T withCompleteListener(CmdCompleteListener cmdCompleteListener) {
        setCmdCompleteListener(cmdCompleteListener);
        return thisImpl();
    }

    @Override
    public T withSingleCommandCompleteListener(SingleCommandCallback singleCmdCallback) {
        mSingleCommandCallback = singleCmdCallback;
        return thisImpl();
    }

    @Override
    public T withoutFolderResolveCheck(long folderId) {
        return thisImpl();
    }

    protected void setCmdCompleteListener(CmdCompleteListener cmdCompleteListener) {
        mCmdCompleteListener = cmdCompleteListener;
    }

    protected CmdCompleteListener getCmdCompleteListener() {
        return mCmdCompleteListener;
    }

    protected SingleCommandCallback getSingleCommandCallback() {
        return mSingleCommandCallback;
    }

    /**
     * A failure in performChecks propagates. Any exception from the callable also propagates,
     * wrapped in a RuntimeException if it is checked. So a null result is a genuine null value.
     */
    public <R> R doAction(Callable<R> action) throws AccessibilityException {
        performChecks();
        R res = null;
        try {
            res = action.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return res;
    }

    @Override
    public void performChecks() throws AccessibilityException {
        mAccessChecker.executeChecks();
    }

    protected MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    @Override
    public MailBoxFolder resolveFolder(long inFolderId) throws FolderResolveException {
        // Uses the profile of the current context, so a builder given withCustomProfile resolves
        // folders in that profile. The holder is null unless withAccessCallBack was called.
        return mDataManager.getFolder(mAccessCallBackHolder, inFolderId, mMailboxContext.getProfile());
    }

    protected PendingAccessChecker getAccessChecker() {
        return mAccessChecker;
    }

    protected Context getContext() {
        return mContext;
    }

    public CommonDataManager getDataManager() {
        return mDataManager;
    }

    protected T thisImpl() {
        //noinspection unchecked
        return (T) this;
    }
}
