/*
 * Holds the state of one mailbox session: the profile, a transport made from it, per-folder login
 * entries keyed by folder id, and the active folder id. The constructor and setProfile both create
 * the transport from the profile's transport type, using HTTP when the profile is null; setProfile
 * also clears the folder logins. fromAccount builds a context from an Android account's stored
 * user data, and copy gives a context with its own folder map but the same profile and transport
 * objects. equals and hashCode compare the profile, active folder and transport, but not the
 * folder logins.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.MailTransport;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.FolderInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseMailboxContext", logLevel = Level.I)
public class BaseMailboxContext implements MailboxContext {
    private static final Log LOG = Log.getLog(BaseMailboxContext.class);
    private MailboxProfile profile;
    private final Map<Long, FolderInfo> folderLogins;
    private long activeFolderId;
    private MailTransport transport;

    public BaseMailboxContext(MailboxProfile profile) {
        this.profile = profile;
        // Starts at -1 here, whereas resetFolderLogins and fromAccount set 0.
        activeFolderId = -1;
        folderLogins = new HashMap<>();
        initTransport();
    }

    /**
     * Copy constructor
     */
    private BaseMailboxContext(BaseMailboxContext baseMailboxContext) {
        // Does not call initTransport, so the copy shares the transport instance and stays equal
        // to the source. Only the map is new; its FolderInfo entries are shared.
        this.profile = baseMailboxContext.profile;
        this.folderLogins = new HashMap<>(baseMailboxContext.folderLogins);
        this.activeFolderId = baseMailboxContext.activeFolderId;
        this.transport = baseMailboxContext.transport;
    }

    @Override
    public MailTransport getTransport() {
        return transport;
    }

    @Override
    public MailboxProfile getProfile() {
        return profile;
    }

    @Override
    public long getActiveFolderId() {
        return activeFolderId;
    }

    @Override
    public FolderInfo getFolder(long id) {
        // Returns null when no login was recorded for that folder.
        return folderLogins.get(id);
    }

    @Override
    public void addFolderLogin(long folderId, String password) {
        FolderInfo folderInfo = new FolderInfo(folderId, password);
        // A second login for the same folder replaces the first.
        folderLogins.put(folderId, folderInfo);
    }

    /**
     * Returns true only if every requirement is satisfied for this context, stopping at the first
     * that is not; an empty requirement list gives true.
     */
    @Override
    public <P> boolean isFeatureSupported(ContactsCommand<P> command, P... params) {
        //noinspection unchecked
        for (ContactsCommand.Requirement<P> resolvableCommand : command.getRequirements()) {
            //noinspection RedundantIfStatement
            if (!resolvableCommand.isSatisfied(this, params)) {
                return false;
            }
        }
        return true;
    }

    void setProfile(MailboxProfile profile) {
        this.profile = profile;
        // The transport is rebuilt for the new profile, then all folder logins are dropped and the
        // active folder is reset to 0.
        initTransport();
        resetFolderLogins();
    }

    private void initTransport() {
        if (profile != null) {
            transport = profile.getTransportType().createTransport();
        } else {
            transport = MailboxProfile.TransportType.HTTP.createTransport();
        }
    }

    void resetFolderLogins() {
        folderLogins.clear();
        activeFolderId = 0;
    }

    public void setActiveFolderId(long activeFolderId) {
        this.activeFolderId = activeFolderId;
    }

    @Override
    public void clearFolderLogins() {
        LOG.d("clearFolderLogins()...");
        folderLogins.clear();
    }

    @Override
    public void clearFolderLogin(long folderId) {
        LOG.d("clearFolderLogin(folderId = " + folderId + ")...");
        folderLogins.remove(folderId);
    }

    @Override
    public boolean isAuthorized() {
        // Counts as authorized once any folder login is stored, whatever the profile.
        return folderLogins.size() > 0;
    }

    public static boolean isAuthorizedLogin(Context context, String login) {
        // Null or empty logins are rejected before the account store is asked.
        return !TextUtils.isEmpty(login) && !MailboxProfile.isUnauthorized(login, Authenticator.getAccountDataStore(context));
    }

    public static BaseMailboxContext fromAccount(Account account, Context context) {
        MailboxProfile profile = new MailboxProfile(account.name, null);

        AccountDataStore accountData = Authenticator.getAccountDataStore(context);
        String accountType = accountData.getUserData(account, "type");
        // A missing type falls back to the default; a non-empty name that is no constant makes
        // valueOf throw IllegalArgumentException.
        profile.setType(TextUtils.isEmpty(accountType) ? Authenticator.Type.getDefaultType() : Authenticator.Type.valueOf(accountType));

        String transportType = accountData.getUserData(account, "transport_type");
        // switchTransport returns a profile that replaces the local one. Unknown non-empty
        // transport names throw as above.
        profile = profile.switchTransport(TextUtils.isEmpty(transportType) ? MailboxProfile.DEFAULT_TRANSPORT_TYPE : MailboxProfile.TransportType.valueOf(transportType));

        BaseMailboxContext result = new BaseMailboxContext(profile);
        // Replaces the constructor's -1.
        result.setActiveFolderId(0);
        return result;
    }

    public BaseMailboxContext copy() {
        return new BaseMailboxContext(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseMailboxContext that = (BaseMailboxContext) o;

        if (activeFolderId != that.activeFolderId) return false;
        if (profile != null ? !profile.equals(that.profile) : that.profile != null) return false;
        if (transport != null ? !transport.equals(that.transport) : that.transport != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = profile != null ? profile.hashCode() : 0;
        // Folds the long's high and low 32 bits into an int.
        result = 31 * result + (int) (activeFolderId ^ (activeFolderId >>> 32));
        result = 31 * result + (transport != null ? transport.hashCode() : 0);
        return result;
    }
}
