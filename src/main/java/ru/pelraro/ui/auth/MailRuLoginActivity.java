package ru.pelraro.ui.auth;

import android.support.v4.app.Fragment;

import ru.pelraro.auth.EmailServiceChooserFragment;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.LoginSuggestFragment;

/**
 * The app's login screen: the service chooser, then the login and password screen of the service
 * chosen.
 */
public class MailRuLoginActivity extends LoginActivity {

    @Override
    protected EmailServiceChooserFragment createServiceChooserFragment() {
        return new EmailServiceChooserFragment();
    }

    @Override
    protected Fragment createMyComFragment() {
        return new MailLoginFragment();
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
        return new MailLoginFragment();
    }

    @Override
    protected LoginSuggestFragment createLoginSuggestFragment() {
        return new LoginSuggestFragment();
    }
}
