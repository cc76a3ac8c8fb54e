/*
 * Presenter event that loads the account list and pushes the accounts with the current login to
 * the mailbox view. The accounts loader and an accounts call handler factory plug into the
 * presenter use-case flow, which handles observing, re-attaching and releasing.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.logic.cache.AccountsLoader;
import ru.pelraro.logic.callhandler.AccountsCallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.mailbox.MailCloudInfoOwner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadAccountsEvent")
public class LoadAccountsEvent extends BasePresenterUseCaseEvent<AccountsLoader.AccountsListener, AccountsLoader> {

    private static final long serialVersionUID = -2097744051898145550L;

    public LoadAccountsEvent(MailCloudInfoOwner owner) {
        // Each event gets its own factory instance.
        super(owner, new AccountsCallHandlerFactory());
    }

    @Override
    protected AccountsLoader createUseCase(AccessCallBackHolder callback, DataManager dataManager) {
        // The accounts loader comes from createAccountsUseCase.
        return dataManager.createAccountsUseCase(callback);
    }

    @Override
    protected AccountsLoader.AccountsListener createListener(@NonNull final MailCloudInfoOwner owner) {
        return new AccountsLoader.AccountsListener() {
            @Override
            public void onAccountsChanged(AccountsLoader.AccountsState state) {
                // Every change sends the accounts and the current login together in one call, read
                // from the same state object.
                owner.getMailboxView().setAccounts(state.getAccounts(), state.getCurrentLogin());
            }
        };
    }

}
