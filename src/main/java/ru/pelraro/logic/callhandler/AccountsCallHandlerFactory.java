/*
 * Wraps an accounts listener so that account-state changes reach it only while its handler has not
 * been detached.
 */
package ru.pelraro.logic.callhandler;

import ru.pelraro.logic.cache.AccountsLoader;

public class AccountsCallHandlerFactory extends CallHandlerFactory<AccountsLoader.AccountsListener> {

    @Override
    protected AccountsLoader.AccountsListener createHandler(final Call call, final AccountsLoader.AccountsListener listener) {
        return new AccountsLoader.AccountsListener() {
            @Override
            public void onAccountsChanged(AccountsLoader.AccountsState state) {
                // Once detachHandler has run after this handler was made, the state is logged as
                // dropped and not delivered.
                if (call.isLive("onAccountsChanged")) {
                    listener.onAccountsChanged(state);
                }
            }
        };
    }
}
