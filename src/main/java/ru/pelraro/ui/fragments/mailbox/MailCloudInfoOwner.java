package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.ui.fragments.adapter.AccountItem;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;

/**
 * The drawer's presenter: loads accounts, folders and the cloud info into the drawer's view.
 */
public interface MailCloudInfoOwner extends PresenterOwner<MailCloudInfoOwner.MailboxView, NavDrawerDataSourceProvider>, Attachable {

    MailboxView getMailboxView();

    NavDrawerDataSourceProvider getDataSourceProvider();

    NavDrawerDataSourceProvider getAccessController();

    boolean isCancelled();

    boolean handleCancelled();

    void showCloudInfo(@Nullable UserMailCloudInfo info);

    void hideCloudInfo();

    /**
     * The drawer.
     */
    interface MailboxView extends PresenterOwner.PresenterView {

        void onFoldersLoaded(List<Folder> folders);

        void setAccounts(List<AccountItem> accounts, String currentAccountLogin);
    }
}
