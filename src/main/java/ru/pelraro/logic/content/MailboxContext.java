/*
 * Describes one mailbox session: its profile, transport, authorization state and active folder,
 * per-folder login passwords that can be added and cleared, and checks for feature support.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.Transport;

public interface MailboxContext {

    Transport getTransport();

    FolderInfo getFolder(long folderId);

    void addFolderLogin(long folderId, String password);

    <P> boolean isFeatureSupported(ContactsCommand<P> feature, P... params);

    MailboxProfile getProfile();

    void clearFolderLogin(long folderId);

    long getActiveFolderId();

    boolean isAuthorized();

    void clearFolderLogins();
}
