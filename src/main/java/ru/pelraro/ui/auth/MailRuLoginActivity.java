package ru.pelraro.ui.auth;

import android.support.v4.app.Fragment;

import ru.pelraro.auth.EmailServiceChooserFragment;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.ui.auth.twostep.UniversalLoginScreenFragment;

/**
 * The app's login screen: the service chooser (with the suggestion of an account on the device),
 * then the login and password screen of the service chosen (the two-step one where configured).
 */
public class MailRuLoginActivity extends LoginActivity {

    /**
     * The suggestions follow the accounts on the device, which may change while the screen is
     * away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        runSuggestCheck();
    }

    @Override
    protected EmailServiceChooserFragment createServiceChooserFragment() {
        return new EmailServiceChooserFragment();
    }

    @Override
    protected Fragment createMyComFragment() {
        return createPasswordLoginFragment();
    }

    @Override
    protected Fragment createGoogleFragment() {
        return new MailLoginFragment();
    }

    @Override
    protected Fragment createMicrosoftFragment() {
        return new MailLoginFragment();
    }

    @Override
    protected Fragment createServiceFragment(String serviceName) {
        return createPasswordLoginFragment();
    }

    /**
     * The login and password screen; the two-step one (login first, then password) when the
     * configuration switches it on.
     */
    private Fragment createPasswordLoginFragment() {
        if (ConfigurationLocator.from(this).getConfiguration().getTwoStepAuth().isEnabled()) {
            return new UniversalLoginScreenFragment();
        }
        return new MailLoginFragment();
    }

    @Override
    protected LoginSuggestFragment createLoginSuggestFragment() {
        LoginSuggestFragment fragment = new LoginSuggestFragment();
        fragment.setSettings(getLoginSuggestSettings());
        return fragment;
    }

    @Override
    public LoginSuggestFragment.LoginSuggestSettings getLoginSuggestSettings() {
        return new LoginSuggestSettingsImpl(ConfigurationLocator.from(this).getConfiguration());
    }
}
