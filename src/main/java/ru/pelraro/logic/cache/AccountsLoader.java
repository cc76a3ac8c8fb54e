package ru.pelraro.logic.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessSource;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.adapter.AccountItem;

/**
 * Builds the account list with per-account details plus the current login, and pushes it on every
 * content or cloud change.
 */
public class AccountsLoader extends ContentAccessor implements ContentObserver, DataManager.UserCloudCallback,
        DataSource2<AccountsLoader.AccountsListener> {

    private final DataManager dataManager;
    private final ObservableContent content;
    private DataManager.ResultHandler<AccountsListener> listener;

    public AccountsLoader(DataManager dataManager, ObservableContent content, AccessSource contentManager) {
        super(contentManager);
        this.content = content;
        this.dataManager = dataManager;
    }

    @Override
    public void observe(DataManager.ResultHandler<AccountsListener> listener) {
        // The listener is set first because reloadAccounts calls it. Observers are registered only
        // after the first load.
        this.listener = listener;
        reloadAccounts();
        content.observe(this);
        dataManager.addUserCloudListener(this);
    }

    @Override
    public void release() {
        // Only the content observer is released here.
        content.release(this);
    }

    @Override
    public void onCloudInfo(MailboxContext mailboxContext) {
        reloadAccounts();
    }

    @Override
    public void onContentChanged() {
        reloadAccounts();
    }

    @Override
    public String[] getContentTypes() {
        return new String[] {
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.accounts",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.accounts",
                "vnd.android.cursor.item/vnd.aol.mail.login.app.content.mail_message",
                "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.mail_message"
        };
    }

    /**
     * Unlike the other loaders here, this reads on the calling thread without accessContent. Items
     * keep the order of getAllProfiles.
     */
    private void reloadAccounts() {
        List<AccountItem> items = new ArrayList<AccountItem>();
        for (MailboxProfile account : dataManager.getAllProfiles()) {
            AccountItem item = toAccountItem(account);
            items.add(item);
        }

        // getCurrentProfile() must return a profile with a login, since it is not null-checked.
        String currentAccount = dataManager.getCurrentProfile().getProfile().getLogin();
        final AccountsState state = new AccountsState(currentAccount, items);
        listener.handle(new DataManager.ValueCallback2<AccountsListener>() {
            @Override
            public void onValue(AccountsListener listener) {
                listener.onAccountsChanged(state);
            }
        });
    }

    /**
     * Each account costs three data manager lookups keyed by its login. Their results go to
     * AccountItem in the order name, count, pin flag.
     */
    private AccountItem toAccountItem(MailboxProfile profile) {
        String login = profile.getLogin();
        int unreadCount = dataManager.getUnreadCount(login);
        String accountName = dataManager.getAccountName(login);
        boolean isPinCodeOn = dataManager.isPinCodeOn(login);
        return new AccountItem(profile, accountName, unreadCount, isPinCodeOn);
    }

    public interface AccountsListener {

        void onAccountsChanged(AccountsState state);
    }

    public static class AccountsState {
        private final String currentLogin;
        private final List<AccountItem> accounts;

        /**
         * The list is stored as passed, not copied.
         */
        public AccountsState(String currentLogin, List<AccountItem> accounts) {
            this.currentLogin = currentLogin;
            this.accounts = accounts;
        }

        public String getCurrentLogin() {
            return currentLogin;
        }

        public List<AccountItem> getAccounts() {
            return accounts;
        }

        /**
         * Equal when the logins and the account lists match; list equality relies on
         * AccountItem.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AccountsState)) return false;
            AccountsState that = (AccountsState) o;
            return Objects.equals(currentLogin, that.currentLogin) &&
                    Objects.equals(accounts, that.accounts);
        }

        @Override
        public int hashCode() {
            return Objects.hash(currentLogin, accounts);
        }

        @Override
        public String toString() {
            return "AccountsState{" +
                    "mCurrentProfile='" + currentLogin + '\'' +
                    ", mAccounts=" + accounts +
                    '}';
        }


    }
}
