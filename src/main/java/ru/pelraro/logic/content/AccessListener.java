/*
 * Declares callbacks for each way an access attempt can stop: an accessibility error, an unready
 * data manager, denied auth, folder, permission or PIN access, an unresolved folder id, or an
 * activity that is not resumed. Each callback takes the AccessCallBack that started the check.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

public interface AccessListener {

    void onAccessibilityException(AccessCallBack cb);

    void onDataManagerNotReady(AccessCallBack cb, DataManager dataManager);

    void onAuthAccessDenied(AccessCallBack cb, MailboxProfile deniedProfile);

    void onCannotResolveFolder(AccessCallBack cb, long folderId);

    void onFolderAccessDenied(AccessCallBack cb, MailBoxFolder folder);

    void onActivityNotResumed(AccessCallBack cb);

    void onPermissionDenied( AccessCallBack cb, List<Permission> permissions);

    void onPinAccessDenied(AccessCallBack cb);
}
