package ru.pelraro.logic.content;

import ru.pelraro.logic.content.impl.FolderResolveException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs access callbacks and turns each kind of {@link AccessibilityException} into the matching
 * call of the callback's {@link AccessListener}, through the callback's holder.
 */
@LogConfig(logLevel = Level.D, logTag = "AccessExecutor")
public class AccessExecutor {

    private static final Log LOG = Log.getLog(AccessExecutor.class);

    private final AccessListener listener;
    private final DataManager dataManager;

    public AccessExecutor(AccessListener listener, DataManager dataManager) {
        this.listener = listener;
        this.dataManager = dataManager;
    }

    AccessCallBackHolder getHolder(AccessCallBack cb) {
        return new AccessCallBackHolder(listener, cb);
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public void execute(AccessCallBack cb) {
        run(cb, getHolder(cb));
    }

    /**
     * Failures of this callback go to the given listener instead of the executor's own.
     */
    public void execute(AccessCallBack cb, AccessListener errorListener) {
        run(cb, new AccessCallBackHolder(errorListener, cb));
    }

    /**
     * The action runs as a callback of its own, so it is run again once its access problem is
     * solved.
     */
    public void access(final AccessAction action) {
        execute(new AccessCallBack() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                action.access(holder);
            }
        });
    }

    private void run(AccessCallBack cb, AccessCallBackHolder holder) {
        try {
            cb.access(holder);
        } catch (DataManagerAccess.DataManagerNotReadyException e) {
            holder.notifyDataManagerNotReady(e.getDataManager());
        } catch (AuthAccess.AuthAccessException e) {
            holder.notifyAuthAccessDenied(e.getProfile());
        } catch (FolderAccess.FolderAccessException e) {
            holder.notifyFolderAccessDenied(e.getFolder());
        } catch (PermissionAccess.PermissionException e) {
            holder.notifyPermissionDenied(e.getPermissions());
        } catch (PinAccess.PinAccessException e) {
            holder.notifyPinAccessDenied();
        } catch (FolderResolveException e) {
            holder.notifyCannotResolveFolder(e.getFolderId());
        } catch (AccessibilityException e) {
            LOG.w("access denied for " + cb, e);
            holder.notifyAccessibilityException();
        }
    }
}
