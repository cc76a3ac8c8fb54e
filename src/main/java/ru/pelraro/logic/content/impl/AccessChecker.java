/*
 * Collects which access checks to run and runs them in a fixed order: data manager, permissions,
 * PIN, authorization, then folders. Folder ids come from three sets: persistent access folders,
 * pending folders that last for one run, and excluded folders that win over both. Resolved folders
 * are cached and reused until any of those sets changes, which the foldersDirty flag tracks. Each
 * skip method only turns a check off; only setMailboxContext turns one back on, and that one is
 * the authorization check.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;

class AccessChecker extends AccessValidator {
    private Set<Long> accessFolderIds = new HashSet<>();
    private Set<Long> pendingFolderIds = new HashSet<>();
    private Set<Long> excludedFolderIds = new HashSet<>();
    private List<MailBoxFolder> folders = new ArrayList<>();
    private List<Permission> permissions = new ArrayList<>();
    /**
     * Starts true, so the first folder check always resolves ids.
     */
    private boolean foldersDirty = true;
    private boolean authorizedCheckEnabled = true;
    private boolean pinCheckEnabled = true;
    private boolean allFoldersCheckEnabled = true;
    private boolean dataManagerCheckEnabled = true;
    private final FolderResolver resolver;

    public interface FolderResolver {
        MailBoxFolder resolveFolder(long folderId) throws FolderResolveException;
    }

    public AccessChecker(Context context, MailboxContext mailboxContext, DataManager dataManager, FolderResolver resolver) {
        super(context, mailboxContext, dataManager);
        this.resolver = resolver;
    }

    void skipAuthorizedCheck() {
        authorizedCheckEnabled = false;
    }

    void skipPinCheck() {
        pinCheckEnabled = false;
    }

    public void skipAllFoldersCheck() {
        allFoldersCheckEnabled = false;
    }

    void skipDataManagerCheck() {
        dataManagerCheckEnabled = false;
    }

    @Override
    protected void setMailboxContext(MailboxContext mailboxContext) {
        super.setMailboxContext(mailboxContext);
        authorizedCheckEnabled = true;  //auth check always enabled for new context
    }

    /**
     * The checks run for the account's mailbox, its authorization check included.
     */
    public AccessChecker requireAccount(MailboxContext account) {
        setMailboxContext(account);
        return this;
    }

    public AccessChecker addFolders(long... folderIds) {
        for (long folderId : folderIds) {
            accessFolderIds.add(folderId);
        }
        foldersDirty = true;
        return this;
    }

    public AccessChecker checkFolder(long... folderIds) {
        for (long folderId : folderIds) {
            pendingFolderIds.add(folderId);
        }
        foldersDirty = true;
        return this;
    }

    public AccessChecker excludeFolder(long folderId) {
        excludedFolderIds.add(folderId);
        foldersDirty = true;
        return this;
    }

    public AccessChecker addPermission(Permission permission) {
        permissions.add(permission);
        return this;
    }

    public void runChecks() throws AccessibilityException {
        try {
            doChecks();
        }
        finally {
            // Runs even when a check throws, so pending folders never carry over to the next run.
            clearPendingFolders();
        }
    }

    private void doChecks() throws AccessibilityException {
        if (dataManagerCheckEnabled) {
            checkDataManager();
        }
        if (permissions != null) {
            checkPermissionList(permissions);
        }
        if (pinCheckEnabled) {
            checkPin();
        }
        if (authorizedCheckEnabled) {
            super.checkAuth();
        }
        if (allFoldersCheckEnabled) {
            resolveFolders();
        }
    }

    private void resolveFolders() throws AccessibilityException {
        if (foldersDirty) {
            folders.clear();
            if (hasFolderFilter()) {
                Set<Long> folderIds = new HashSet<>();
                folderIds.clear();
                folderIds.addAll(accessFolderIds);
                folderIds.addAll(pendingFolderIds);
                // Exclusion is applied last, so an id in both the access and excluded sets is not
                // checked; for example, access {1,2}, pending {3} and excluded {2} resolve folders
                // 1 and 3.
                folderIds.removeAll(excludedFolderIds);
                for (long folderId : folderIds) {
                    MailBoxFolder folder = resolver.resolveFolder(folderId);
                    // Ids that the resolver maps to null are dropped without error.
                    if (folder != null) {
                        folders.add(folder);
                    }
                }
            }
            // Only a change to a folder set resets this, so a later run reuses the cached folders
            // without calling the resolver.
            foldersDirty = false;
        }
        for (MailBoxFolder folder : folders) {
            super.checkFolders(folder);
        }
    }

    /**
     * With no access or pending ids the folder list stays empty, and no folder is checked.
     */
    private boolean hasFolderFilter() {
        return !accessFolderIds.isEmpty() || !pendingFolderIds.isEmpty();
    }

    private void clearPendingFolders() {
        if (!pendingFolderIds.isEmpty()) {
            // Marks the cache dirty only when something was actually removed, so runs without
            // pending folders keep the cache.
            pendingFolderIds.clear();
            foldersDirty = true;
        }
    }

}
