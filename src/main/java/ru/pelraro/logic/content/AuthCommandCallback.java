/*
 * Reacts to a finished mail command by reading its status and result, then turning failures into
 * notifications on an AccessCallBackHolder and changes in the CommonDataManager. Auth errors clear
 * folder logins and report the failing profile. Folder denials mark the folder and report it. A
 * switch-to-IMAP status replaces the current profile, and a folder-not-exist result reports the
 * folder id. A handled flag records whether an auth failure or a folder denial was dealt with.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.StatusProvider;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AuthInfo;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OnAuthorizedCommandCompleted")
public class AuthCommandCallback implements CommandCallback {
    private static final Log log = Log.getLog(AuthCommandCallback.class);
    private final AccessCallBackHolder accessCallbackHolder;
    private final MailboxProfile profile;
    /**
     * Set to true by an auth failure, or by a folder denial whose folder is found; this class
     * never clears it again.
     */
    private boolean handled;
    private final CommonDataManager dataManager;

    public AuthCommandCallback(AccessCallBackHolder accessCallbackHolder, MailboxProfile profile, CommonDataManager dataManager) {
        this.accessCallbackHolder = accessCallbackHolder;
        this.profile = profile;
        this.dataManager = dataManager;
    }


    /**
     * The status branches exclude one another, but the result check below runs afterwards for
     * every command, with or without a status, so one command can trigger both.
     */
    @Override
    public void onCommandCompleted(MailCommand cmd) {
        // separate handling of command with status
        if (cmd instanceof StatusProvider) {
            CommandStatus<?> status = ((StatusProvider) cmd).getStatus();
            if (isAuthError(status)) {
                handleAuthFail(cmd);
            } else if (isFolderAccessDenied(status)) {
                // The status data must be a non-null Long for this cast and the unboxing into the
                // long parameter to succeed.
                handleFolderAccessDenied(cmd, (Long) status.getData());
            } else if (isSwitchToImap(status)) {
                // Only IMAP is requested here, and switchTransport decides whether the change
                // takes effect.
                switchTransport(MailboxProfile.TransportType.IMAP);
            }
        }

        // separate handling of commands without status
        Object cmdResult = cmd.getResult();
        if (isFolderNotExistError(cmdResult)) {
            MailCommandStatus.ERROR_FOLDER_NOT_EXIST result = (MailCommandStatus.ERROR_FOLDER_NOT_EXIST) cmdResult;
            handleFolderNotExist(result);
        }
    }

    /**
     * Notifies only when this callback's profile has the same login as the current profile and a
     * holder exists. Otherwise it logs a warning, even if the holder exists but the profile is not
     * current.
     */
    private void handleFolderNotExist(MailCommandStatus.ERROR_FOLDER_NOT_EXIST result) {
        MailboxProfile currentProfile = dataManager.getCurrentProfile().getProfile();
        if (currentProfile != null && profile.getLogin().equals(currentProfile.getLogin()) && accessCallbackHolder != null) {
            log.d("Folder not exist fail will be handled by " + accessCallbackHolder);
            accessCallbackHolder.notifyCannotResolveFolder(result.getData());
        } else {
            log.w("No access callback holder. Cannot process folder load fail.");
        }
    }

    private boolean isFolderNotExistError(Object result) {
        return result instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST;
    }

    /**
     * Replaces the current profile with a copy that uses the given transport, but only if this
     * callback's profile is the current one by login; otherwise nothing changes.
     */
    private void switchTransport(MailboxProfile.TransportType type) {
        MailboxProfile currentProfile = dataManager.getCurrentProfile().getProfile();
        if (currentProfile != null && profile.getLogin().equals(currentProfile.getLogin())) {
            dataManager.setCurrentProfile(profile.switchTransport(type));
        }
    }

    /**
     * Folder logins are cleared only when the failed profile is the current one, but the denial is
     * reported for any profile as long as a holder exists. handled is set even without a holder.
     */
    private void handleAuthFail(MailCommand cmd) {
        MailboxProfile failedProfile = resolveProfile(cmd);
        MailboxContext context = dataManager.getCurrentProfile();
        MailboxProfile currentProfile = context.getProfile();
        if (currentProfile != null && failedProfile.getLogin().equals(currentProfile.getLogin())) {
            context.clearFolderLogins();
        }
        if (accessCallbackHolder != null) {
            log.d("NO_AUTH mAccessCallbackHolder = " + accessCallbackHolder);
            accessCallbackHolder.notifyAuthAccessDenied(failedProfile);
        } else {
            log.w("No access callback holder. Cannot process auth fail.");
        }
        handled = true;
    }

    /**
     * Prefers the profile named in the status's AuthInfo: for NO_AUTH or BAD_SESSION with a login,
     * the data manager is searched by that login. A missing AuthInfo, a null login or an unknown
     * login falls back to the constructor's profile. For AUTH_CANCELLED and ERROR_INVALID_LOGIN no
     * AuthInfo is read at all.
     */
    private MailboxProfile resolveProfile(MailCommand cmd) {
        if (cmd instanceof StatusProvider) {
            CommandStatus<?> status = ((StatusProvider) cmd).getStatus();
            AuthInfo authInfo = null;
            if (status instanceof NetworkCommandStatus.NO_AUTH) {
                authInfo = ((NetworkCommandStatus.NO_AUTH) status).getAuthInfo();
            } else if (status instanceof NetworkCommandStatus.BAD_SESSION) {
                authInfo = ((NetworkCommandStatus.BAD_SESSION) status).getAuthInfo();
            }
            if (authInfo != null) {
                if (authInfo.getLogin() != null) {
                    MailboxProfile resolvedProfile = dataManager.findProfile(authInfo.getLogin());
                    return resolvedProfile != null ? resolvedProfile : profile;
                }
            }
        }
        return profile;
    }

    /**
     * Looks the folder up with a null first argument and the id. If the folder is found, it sets
     * its access type to 1, notifies the holder when one exists, and marks the callback handled.
     * An unknown id sends nothing and leaves handled unchanged.
     */
    private void handleFolderAccessDenied(MailCommand cmd, long folderId) {
        log.d("FOLDER_ACCESS_DENIED for folder id = " + folderId);
        if (dataManager != null) {
            MailBoxFolder folder = dataManager.getFolder(null, folderId);
            if (folder != null) {
                folder.setAccessType(1);
                if (accessCallbackHolder != null) {
                    accessCallbackHolder.notifyFolderAccessDenied(folder);
                }
                handled = true;
            }
        }
    }

    /**
     * Lets subclasses check whether an auth failure or a folder denial was processed.
     */
    protected boolean isHandled() {
        return handled;
    }

    /**
     * NO_AUTH, AUTH_CANCELLED and ERROR_INVALID_LOGIN all count as auth failures and take the same
     * path.
     */
    private boolean isAuthError(CommandStatus<?> status) {
        return status instanceof NetworkCommandStatus.NO_AUTH
                || status instanceof NetworkCommandStatus.AUTH_CANCELLED
                || status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN;
    }

    private boolean isFolderAccessDenied(CommandStatus<?> status) {
        return status instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED;
    }

    private boolean isSwitchToImap(CommandStatus<?> status) {
        return status instanceof MailCommandStatus.SWITCH_TO_IMAP;
    }

}
