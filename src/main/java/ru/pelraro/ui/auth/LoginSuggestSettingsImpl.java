/*
 * Supplies `LoginSuggestFragment` with its sign-in suggestion settings. Each method returns the
 * matching value of the `Configuration` passed to the constructor.
 */
package ru.pelraro.ui.auth;

import java.util.List;

import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.Configuration;

public class LoginSuggestSettingsImpl implements LoginSuggestFragment.LoginSuggestSettings {

    /**
     * Read on every call, so the values reflect the configuration's state at that moment.
     */
    private Configuration mConfiguration;

    public LoginSuggestSettingsImpl(Configuration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public boolean isSmartLockEnabled() {
        return mConfiguration.isSmartLockEnabled();
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return mConfiguration.isAccountManagerEnabled();
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        return mConfiguration.getDomainsForSignInSuggests();
    }

    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return mConfiguration.getAccountManagerTypesForSignInSuggests();
    }
}
