/*
 * Fluent base builder that gathers access-check settings and runs them before an action. Each
 * with/without method passes its setting to one AccessChecker and returns the builder typed as the
 * subclass T, so calls chain. doActionRunnable, doAction and performChecks then run every enabled
 * check through that checker, and they go on only if no AccessibilityException is thrown. The
 * builder is also the checker's FolderResolver, so folders are looked up through the data manager
 * for the current profile and callback holder. Settings stay in the checker between runs, except
 * pending folders, which the checker drops after each run.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessControlled;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;

@SuppressWarnings("unchecked")
public class AccessCheckedBuilder<T extends AccessCheckedBuilder<?>> implements AccessControlled<T>, AccessChecker.FolderResolver {
	private final Context mContext;
	private final CommonDataManager mDataManager;
	private MailboxContext mMailboxContext;
	private final AccessChecker mAccessChecker;
    private AccessCallBackHolder mAccessCallBackHolder;

    public AccessCheckedBuilder(Context context, CommonDataManager dataManager) {
        this.mContext = context;
        this.mDataManager = dataManager;
        // Starts from the data manager's current profile; withCustomProfile can replace it later.
        mMailboxContext = mDataManager.getCurrentProfile();
        mAccessChecker = new AccessChecker(context, mMailboxContext, dataManager, this);
    }

	@Override
	public T withCustomProfile(MailboxProfile profile) {
		// The checker's setMailboxContext turns the authorization check back on, so
		// withoutAuthorizedAccessCheck only takes effect if it is called after this method.
		mMailboxContext = new BaseMailboxContext(profile);
		mAccessChecker.setMailboxContext(mMailboxContext);
		return thisImpl();
	}

	@Override
	public T withoutAuthorizedAccessCheck() {
		mAccessChecker.skipAuthorizedCheck();
		return thisImpl();
	}

	@Override
	public T withoutPinAccessCheck() {
		mAccessChecker.skipPinCheck();
		return thisImpl();
	}

	@Override
	public T withAccessCallBack(AccessCallBackHolder callBackHolder) {
		mAccessCallBackHolder = callBackHolder;
		return thisImpl();
	}

    protected AccessCallBackHolder getAccessCallBackHolder() {
        return mAccessCallBackHolder;
    }

    @Override
	public T withoutDataManagerCheck() {
        mAccessChecker.skipDataManagerCheck();
		return thisImpl();
	}

	@Override
	public T withFolderAccessCheck(long folderId) {
		// Adds the folder to the persistent set, which is checked on every later run.
		mAccessChecker.addFolders(folderId);
		return thisImpl();
	}

	@Override
	public T withoutAllFoldersAccessCheck() {
        mAccessChecker.skipAllFoldersCheck();
		return thisImpl();
	}

	public T withPendingAccessCheck(long folderId) {
		return withPendingAccessCheckImpl(folderId);
	}

	public T withPendingAccessCheckImpl(long folderId) {
        // A pending folder is checked on the next run only; runChecks clears it afterwards,
        // whether or not the checks pass.
        mAccessChecker.checkFolder(folderId);
		return thisImpl();
	}

    @Override
    public T withoutAccessCheck(long folderId) {
        mAccessChecker.excludeFolder(folderId);
        return thisImpl();
    }

	public AccessControlled withPermissionCheck(Permission permission) {
		return withPermissionCheckImpl(permission);
	}

	public T withPermissionCheckImpl(Permission permission) {
        mAccessChecker.addPermission(permission);
		return thisImpl();
	}

	public AccessControlled doAction(AccessControlled.Action action) throws AccessibilityException {
		return doActionRunnable(action);
	}

	// Returns this builder typed as the concrete subclass
	protected T thisImpl()
	{
		return (T) this;
	}

	public T doActionRunnable(AccessControlled.Action action) throws AccessibilityException {
		// If a check throws, the action is never run.
		performChecks();
        action.run();
        return thisImpl();
	}

    public <R> R doAction(Callable<R> callable) throws AccessibilityException {
        performChecks();
        // Any exception from the callable propagates, wrapped in a RuntimeException if it is
        // checked, so a null result is a genuine null value.
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void performChecks() throws AccessibilityException {
        mAccessChecker.runChecks();
    }

    protected Context getContext() {
		return mContext;
	}

	public CommonDataManager getDataManager() {
		return mDataManager;
	}

    protected MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    @Override
    public MailBoxFolder resolveFolder(long folderId) throws FolderResolveException {
        // The checker calls this while resolving folders; it uses the callback holder set by
        // withAccessCallBack.
        return mDataManager.getFolderForProfile(mAccessCallBackHolder, folderId, mMailboxContext.getProfile());
    }

    protected AccessChecker getAccessChecker() {
        return mAccessChecker;
    }
}
