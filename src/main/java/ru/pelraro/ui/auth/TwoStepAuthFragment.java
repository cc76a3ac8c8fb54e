/*
 * The fragment owns the views and turns clicks, typing and the keyboard action into presenter
 * calls. The presenter answers through the View methods here, chiefly showStep, which looks up a
 * Screen in screens and lets it switch the views. The order of calls matters: onCreate builds the
 * presenter and the screens and attaches the view before any view exists, onCreateView wires the
 * listeners, and onViewCreated asks the presenter for the starting step, which needs the views in
 * place. Signing in and the field views come from the inherited login screen.
 */
package ru.pelraro.ui.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import aol.mail.login.app.R;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.LoginScreenFragment;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.MessageHandler;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.auth.TwoStepAuthPresenter.View.Step;
import ru.pelraro.ui.auth.TwoStepAuthPresenter.View.Theme;

/**
 * The two-step login screen: the login first (its button goes on), then the password (its button
 * signs in, as the login screen does). Its presenter keeps the steps; the theme it gives chooses
 * the layout. The restore link opens the configured login help page.
 */
public abstract class TwoStepAuthFragment extends LoginScreenFragment implements TwoStepAuthPresenter.View,
        TwoStepAuthPresenter.AuthCallback, TwoStepAuthPresenter.ThemeListener, MessageHandler,
        BaseToolbarActivity.BackPressedCallback {

    /**
     * Keyed by step. showStep looks a screen up by the step's name, so a subclass's initScreens
     * has to put an entry under every name that a shown step's toString can give.
     */
    protected final Map<Step, Screen> screens = new LinkedHashMap<>();
    protected TwoStepAuthPresenter presenter;
    /**
     * Both the login and the password screens call this, so it has to be set before the first step
     * is shown.
     */
    protected RestorePasswordStep callback;
    protected TextView loginButton;
    protected android.view.View restorePassword;
    protected android.view.View smsView;
    /**
     * The presenter drops the typed password first. Then the host activity gets a web recovery
     * message carrying the configured help page and the login on screen.
     */
    protected final android.view.View.OnClickListener restoreClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            presenter.onRestorePasswordClicked();
            Bundle arguments = new Bundle();
            arguments.putString("url", getLoginHelpUrl());
            arguments.putString("add_account_login", getLogin());
            onMessageHandleByHost(new Message(Message.Type.WEB_RECOVERY, arguments));
        }
    };
    protected final android.view.View.OnClickListener smsClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            presenter.onSmsClicked();
        }
    };
    /**
     * Set through onThemeChanged and read by getLayoutId, so a theme changes the layout only if it
     * arrives before the view is inflated.
     */
    private Theme theme = Theme.DEFAULT;
    /**
     * Mirrors the step last shown, so back can tell the login step from the rest without asking
     * the presenter.
     */
    private Step shownStep = Step.LOGIN;
    private Message.Handler messageHandler;

    protected abstract TwoStepAuthPresenter createPresenter();

    /**
     * Puts a screen for each step into {@link #screens}.
     */
    protected abstract void initScreens();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before attachView and before any view, so a theme it reports on
        // attach is already kept when the layout is chosen.
        presenter = createPresenter();
        messageHandler = createMessageHandler();
        // Screens are filled in ahead of the first showStep, which comes in onViewCreated.
        initScreens();
        presenter.attachView(this);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        this.theme = theme;
    }

    public Theme getTheme() {
        return theme;
    }

    @Override
    protected int getLayoutId() {
        return theme.getLayoutId();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = super.onCreateView(inflater, container, savedInstanceState);
        // The screens and the progress methods use the views found here, so none of them may run
        // before onCreateView.
        loginButton = view.findViewById(R.id.two_step_next);
        restorePassword = view.findViewById(R.id.restore_password);
        smsView = view.findViewById(R.id.sms_login);
        loginButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                presenter.onLoginClicked();
            }
        });
        signInButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                presenter.onPasswordClicked();
            }
        });
        restorePassword.setOnClickListener(restoreClickListener);
        smsView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startCodeAuth();
            }
        });
        // The login reaches the presenter trimmed of spaces on each edit. The password goes
        // through exactly as typed.
        loginView.addTextChangedListener(new TextChangedWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.setLogin(s.toString().trim());
            }
        });
        passwordView.addTextChangedListener(new TextChangedWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.setPassword(s.toString());
            }
        });
        // Both fields share this action, and the presenter decides by its own step whether it
        // stands for the login or the password button. Returning true in each case consumes the
        // event.
        TextView.OnEditorActionListener nextAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports both key down and key up; only key down goes on.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                presenter.onNextClicked();
                return true;
            }
        };
        loginView.setOnEditorActionListener(nextAction);
        passwordView.setOnEditorActionListener(nextAction);
        // Seeds the presenter with the login already on screen, since the watcher reports only
        // later edits.
        presenter.setLogin(getLogin());
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No password is passed. A saved state brings back the step and the login, else the
        // presenter keeps the step it holds, and that step is shown on the views now in place.
        presenter.proceed(null, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own keys into the same bundle that onViewCreated later hands
        // back to proceed after a re-creation.
        presenter.onSaveState(outState);
    }

    /**
     * Back on a password step goes to the login step; on the login step it is the host's.
     */
    @Override
    public boolean onBackPressed() {
        // Returning false leaves back on the login step to the host.
        if (shownStep == Step.LOGIN) {
            return false;
        }
        presenter.onBackPressed();
        return true;
    }

    /**
     * Both steps are done: the screen signs in with the login and the password typed.
     */
    @Override
    public void onAuthComplete() {
        // Hands the actual sign-in to the inherited login screen, which uses the fields' current
        // text.
        onSignInClicked();
    }

    /**
     * A failed sign-in goes to the presenter with its text; no answer of the server has none.
     */
    @Override
    protected void showError(int messageResId) {
        // The password sign-in asks for no code, so no digits of one.
        showError(messageResId == R.string.network_error ? null : getString(messageResId), 0);
    }

    /**
     * @param error     the error's text; null when the server gave none
     * @param maxDigits the digits of the code a code sign-in asks for next, 0 for none
     */
    protected void showError(@Nullable String error, int maxDigits) {
        presenter.showErrorMessage(error);
    }

    @Override
    protected void onAuthReset() {
        super.onAuthReset();
        // showProgress disabled the login button; resetting the auth turns it back on.
        loginButton.setEnabled(true);
    }

    protected Message.Handler createMessageHandler() {
        return new OtherDomainLoginHandler();
    }

    @Override
    public void onMessageHandle(Message message) {
        // The handler is created in onCreate, so a message that arrives before then is dropped.
        if (messageHandler != null) {
            messageHandler.onMessage(message);
        }
    }

    private void onMessageHandleByHost(Message message) {
        // A host that is not a MessageHandler never sees the recovery request.
        if (getActivity() instanceof MessageHandler) {
            ((MessageHandler) getActivity()).onMessageHandle(message);
        }
    }

    private String getLoginHelpUrl() {
        // The configured two-step text serves as the help page address. Empty means no restore
        // link on the login step, and in the presenter shown it means a password step without one.
        return ConfigurationRepository.from(getContext()).getConfiguration().getTwoStepAuth().getText();
    }

    protected void showKeyboard() {
        // The keyboard opens only for a view that already holds focus, so callers request focus
        // first. Without a view or a focused child nothing happens.
        android.view.View focus = getView() == null ? null : getView().findFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void showProgress() {
        // Both buttons stay off until hideProgress or onAuthReset runs.
        loginButton.setEnabled(false);
        signInButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        // Ending progress goes through onAuthReset, which turns the login button back on.
        onAuthReset();
    }

    @Override
    public void showLoginError() {
        showMessage(getString(R.string.two_step_login_error));
    }

    @Override
    public void showPasswordError() {
        showMessage(getString(R.string.two_step_password_error));
    }

    @Override
    public void showStepWithMessage(String message, Step step) {
        // The message is set after the step, since showStep hides the error view and would
        // otherwise wipe it.
        showStep(step);
        showMessage(message);
    }

    /**
     * A step and its twin of the same name (see {@link Step#toString()}) show the same screen.
     */
    @Override
    public void showStep(Step step) {
        shownStep = step;
        // A step change clears any error left from the previous step.
        errorView.setVisibility(android.view.View.GONE);
        // For example, a step whose toString gives "PASSWORD" shows the PASSWORD screen. A name
        // with no matching enum constant makes valueOf throw.
        screens.get(Step.valueOf(step.toString())).show();
    }

    @Override
    public void showLoginHint(String login) {
        loginView.setText(login);
    }

    @Override
    public void showPasswordHint(String pwd) {
        passwordView.setText(pwd);
    }

    @Override
    public void showMessage(String action) {
        errorView.setText(action);
        errorView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * What one step shows.
     */
    public abstract class Screen {
        public abstract void show();
    }

    public class LoginStep extends Screen {
        @Override
        public void show() {
            // Hides the password controls and the code link, so going back from any password step
            // leaves only the login field and the next button.
            loginView.setEnabled(true);
            loginButton.setVisibility(android.view.View.VISIBLE);
            passwordView.setVisibility(android.view.View.GONE);
            signInButton.setVisibility(android.view.View.GONE);
            smsView.setVisibility(android.view.View.GONE);
            // The restore link appears only when a help page is configured.
            if (TextUtils.isEmpty(getLoginHelpUrl())) {
                callback.hideRestoreViews();
            } else {
                callback.showRestoreViews();
            }
            requestInputFocus();
        }

        protected void requestInputFocus() {
            loginView.requestFocus();
            showKeyboard();
        }
    }

    public class PasswordStep extends Screen {
        @Override
        public void show() {
            // The login stays visible but locked while the password is asked for.
            loginView.setEnabled(false);
            loginButton.setVisibility(android.view.View.GONE);
            passwordView.setVisibility(android.view.View.VISIBLE);
            signInButton.setVisibility(android.view.View.VISIBLE);
            callback.showRestoreViews();
            passwordView.requestFocus();
            showKeyboard();
        }
    }

    public class PasswordWithoutRestoreStep extends PasswordStep {
        @Override
        public void show() {
            super.show();
            // Shows as a plain password step, then takes the restore link away again.
            callback.hideRestoreViews();
        }
    }

    public class PasswordWithSmsStep extends PasswordStep {
        @Override
        public void show() {
            super.show();
            // Adds the code sign-in link on top of the plain password step.
            smsView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * The restore link's part of a step.
     */
    public class RestorePasswordStep {
        public void showRestoreViews() {
            restorePassword.setVisibility(android.view.View.VISIBLE);
        }

        public void hideRestoreViews() {
            restorePassword.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * An account chosen elsewhere (its name under "authAccount"): a login of this screen's service
     * is filled in; one of another domain opens that domain's login screen.
     */
    public class OtherDomainLoginHandler implements Message.Handler {

        @Override
        public void onMessage(Message message) {
            processMessage(message);
        }

        protected void processMessage(Message message) {
            // Messages without an account name are ignored.
            if (message == null || message.getBundle() == null
                    || message.getBundle().getString(AccountManager.KEY_ACCOUNT_NAME) == null) {
                return;
            }
            String login = message.getBundle().getString(AccountManager.KEY_ACCOUNT_NAME);
            // The login's account type decides. The default type stays on this screen and fills in
            // the field. Any other type opens the ordinary login screen with that login, but only
            // inside a LoginActivity.
            if (getAccountType(login, false) == Authenticator.Type.DEFAULT) {
                fillLogin(message);
            } else if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).showFragmentWithArguments(new MailLoginFragment(), createArguments(message));
            }
        }

        protected void fillLogin(Message message) {
            loginView.setText(message.getBundle().getString(AccountManager.KEY_ACCOUNT_NAME));
        }

        protected Bundle createArguments(Message message) {
            Bundle arguments = new Bundle();
            // The same key that the restore link uses for the login.
            arguments.putString("add_account_login", message.getBundle().getString(AccountManager.KEY_ACCOUNT_NAME));
            return arguments;
        }
    }

    /**
     * Empty callbacks, so the watchers above need to implement only onTextChanged.
     */
    private abstract static class TextChangedWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
