/*
 * Loads the mail folder list and pushes it to a registered result handler. observe stores the
 * handler, loads once, then subscribes to content changes and cloud-info events, each of which
 * reloads the whole list inside an access session. The showAll flag chosen at construction decides
 * which DataManager query supplies the folders. release removes both subscriptions.
 */
package ru.pelraro.logic.cache;

import java.util.List;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;

public class FoldersLoader extends ContentAccessor implements ContentObserver, DataManager.UserCloudCallback,
        DataSource2<FoldersLoader.FoldersListener> {

    private final DataManager dataManager;
    private final ObservableContent content;
    /**
     * Fixed at construction; true uses loadFolders and false uses getFolders on every reload.
     */
    private final boolean showAll;
    private DataManager.ResultHandler<FoldersListener> listener;

    public FoldersLoader(DataManager dataManager, ObservableContent content,
                         AccessSource contentManager, boolean showAll) {
        super(contentManager);
        this.content = content;
        this.dataManager = dataManager;
        this.showAll = showAll;
    }

    @Override
    public void observe(DataManager.ResultHandler<FoldersListener> listener) {
        // Must be set before reloadFolders, which delivers through it.
        this.listener = listener;
        reloadFolders();
        // Subscriptions are added after the first load, so the first delivery comes from observe
        // itself.
        registerObservers();
    }

    private void registerObservers() {
        content.observe(this);
        dataManager.addUserCloudListener(this);
    }

    @Override
    public void release() {
        content.release(this);
        dataManager.removeUserCloudListener(this);
    }

    @Override
    public String[] getContentTypes() {
        // Account and folder changes, as item or list, and message-list changes trigger a reload.
        return new String[]{
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.accounts",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.accounts",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.folder",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.folder",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message"
        };
    }

    @Override
    public void onContentChanged() {
        reloadFolders();
    }

    @Override
    public void onCloudInfo(MailboxContext mailboxContext) {
        reloadFolders();
    }

    private void reloadFolders() {
        accessContent(new AccessAction() {
            @Override
            public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
                // The query needs the access holder, so it runs inside the session; the result is
                // final so the callback can capture it.
                final List<MailBoxFolder> folders = showAll
                        ? dataManager.loadFolders(accessCallBack)
                        : dataManager.getFolders(accessCallBack);
                listener.handle(new DataManager.ValueCallback2<FoldersListener>() {
                    @Override
                    public void onValue(FoldersListener listener) {
                        listener.onFoldersChanged(folders);
                    }
                });
            }
        });
    }

    /**
     * Receives the complete folder list on each reload, not a diff.
     */
    public interface FoldersListener {

        void onFoldersChanged(List<MailBoxFolder> folders);
    }
}
