package ru.pelraro.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The two-step login: the login first, then the password. The presenter keeps the step shown and
 * what was typed; once both are given it hands the sign-in to the screen (its {@link AuthCallback}).
 * Without a login help page configured the password step comes without the restore link.
 */
@LogConfig(logLevel = Level.D, logTag = "TwoStepAuthPresenterImpl")
public class TwoStepAuthPresenterImpl implements TwoStepAuthPresenter {

    private static final Log LOG = Log.getLog(TwoStepAuthPresenterImpl.class);
    private static final String STATE_STEP = "two_step_auth_step";
    private static final String STATE_LOGIN = "two_step_auth_login";

    protected final Context mAppContext;
    protected View.Step mStepAfterLogin;
    private final AuthCallback mAuthCallback;
    private final ThemeListener mThemeListener;
    private View mView;
    private View.Step mStep = View.Step.LOGIN;
    private String mLogin;
    private String mPassword;
    private boolean mLoginEmpty = true;

    public TwoStepAuthPresenterImpl(Context appContext, AuthCallback authCallback, ThemeListener themeListener) {
        mAppContext = appContext;
        mAuthCallback = authCallback;
        mThemeListener = themeListener;
        String helpUrl = ConfigurationRepository.from(appContext).getConfiguration().getTwoStepAuth().getText();
        mStepAfterLogin = TextUtils.isEmpty(helpUrl) ? View.Step.PASSWORD_WITHOUT_RESTORE : View.Step.PASSWORD;
    }

    protected View.Theme getAuthTheme() {
        return View.Theme.DEFAULT;
    }

    /**
     * The view to drive; it learns its theme at once.
     */
    @Override
    public void attachView(View view) {
        mView = view;
        mThemeListener.onThemeChanged(getAuthTheme());
    }

    @Override
    public void onBackPressed() {
        if (mStep == View.Step.LOGIN) {
            onClose();
        } else {
            showStep(View.Step.LOGIN);
        }
    }

    /**
     * The user leaves the two-step login: whatever runs on it ends.
     */
    @Override
    public void onClose() {
        mView.hideProgress();
    }

    @Override
    public void onLoginClicked() {
        if (mLoginEmpty || TextUtils.isEmpty(mLogin)) {
            mView.showLoginError();
        } else {
            onLoginSubmitted(mLogin);
        }
    }

    protected void onLoginSubmitted(String login) {
        LOG.d("login submitted, next " + mStepAfterLogin);
        showStep(mStepAfterLogin);
    }

    @Override
    public void onPasswordClicked() {
        if (TextUtils.isEmpty(mPassword)) {
            mView.showPasswordError();
        } else {
            mView.showProgress();
            mAuthCallback.onAuthComplete();
        }
    }

    /**
     * The password is restored elsewhere: what was typed of it is dropped.
     */
    @Override
    public void onRestorePasswordClicked() {
        setPassword(null);
        mView.showPasswordHint(null);
    }

    /**
     * The user asks to sign in with a code: the password step that offers it, for the login given.
     */
    @Override
    public void onSmsClicked() {
        if (mLoginEmpty) {
            mView.showLoginError();
        } else {
            showPasswordWithSms();
        }
    }

    protected void showPasswordWithSms() {
        showStep(View.Step.PASSWORD_WITH_SMS_REVERSED);
    }

    /**
     * The keyboard's action: the step shown goes on.
     */
    @Override
    public void onNextClicked() {
        if (mStep == View.Step.LOGIN) {
            onLoginClicked();
        } else {
            onPasswordClicked();
        }
    }

    /**
     * Shows the step the screen stands at: the one kept in the saved state, else the login step; a
     * password given is filled in.
     */
    @Override
    public void proceed(@Nullable String password, Bundle savedState) {
        if (savedState != null) {
            onRestoreState(savedState);
        }
        if (password != null) {
            setPassword(password);
            mView.showPasswordHint(password);
        }
        showStep(mStep);
    }

    @Override
    public void onRestoreState(@NonNull Bundle savedInstanceState) {
        mStep = View.Step.valueOf(savedInstanceState.getString(STATE_STEP, View.Step.LOGIN.name()));
        setLogin(savedInstanceState.getString(STATE_LOGIN));
    }

    @Override
    public void onSaveState(@Nullable Bundle outState) {
        if (outState != null) {
            outState.putString(STATE_STEP, mStep.name());
            outState.putString(STATE_LOGIN, mLogin);
        }
    }

    @Override
    public void setLogin(String login) {
        onLoginChanged(login);
    }

    protected void onLoginChanged(@Nullable String login) {
        setLoginEmpty(TextUtils.isEmpty(login));
        updateLogin(login);
    }

    protected void setLoginEmpty(boolean loginEmpty) {
        mLoginEmpty = loginEmpty;
    }

    protected void updateLogin(@Nullable String login) {
        mLogin = login;
    }

    @Override
    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * A failed sign-in: the step shown again, with the error when there is one.
     */
    @Override
    public void showErrorMessage(@Nullable String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            showStep(mStep);
        } else {
            mView.showStepWithMessage(errorMessage, mStep);
        }
    }

    protected void showStep(View.Step step) {
        mStep = step;
        mView.showStep(step);
    }
}
