package ru.pelraro.auth;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the accounts on the device that the login screen suggests signing in with (of the account
 * types the fragment's settings name, of their domains when the settings name any) and gives them
 * to the suggest fragment. Without a fragment, or with the account store's suggestions off, there
 * are none.
 */
public class LoginSuggestController {

    private final LoginSuggestFragment fragment;
    private final AccountDataStore accountSource;

    public LoginSuggestController(LoginSuggestFragment fragment, AccountDataStore accountSource) {
        this.fragment = fragment;
        this.accountSource = accountSource;
    }

    public boolean isSuggestAvailable() {
        return !getSuggests().isEmpty();
    }

    /**
     * Gives the fragment, when there is one, the current suggestions.
     */
    public void refresh() {
        if (fragment != null) {
            fragment.setSuggests(getSuggests());
        }
    }

    private List<String> getSuggests() {
        List<String> names = new ArrayList<>();
        LoginSuggestFragment.LoginSuggestSettings settings = fragment == null ? null : fragment.getSettings();
        if (settings == null || !settings.isAccountManagerEnabled()) {
            return names;
        }
        List<String> domains = settings.getDomainsForSignInSuggests();
        for (String type : settings.getAccountManagerTypesForSignInSuggests()) {
            Account[] accounts = accountSource.getAccountsByType(type);
            for (Account account : accounts == null ? new Account[0] : accounts) {
                String domain = account.name.substring(account.name.indexOf('@') + 1);
                if (domains.isEmpty() || domains.contains(domain)) {
                    names.add(account.name);
                }
            }
        }
        return names;
    }
}
