package ru.pelraro.auth;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the accounts on the device that the login screen suggests signing in with and gives them
 * to the suggest fragment.
 */
public class LoginSuggestController {

    static final String SUGGESTED_ACCOUNT_TYPE = "com.google";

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
        Account[] accounts = accountSource.getAccountsByType(SUGGESTED_ACCOUNT_TYPE);
        if (accounts != null) {
            for (Account account : accounts) {
                names.add(account.name);
            }
        }
        return names;
    }
}
