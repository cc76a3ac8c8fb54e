/*
 * Declares the presenter contract for a two-step login. It also declares the view it drives,
 * through `attachView` and the `show*` calls, and the click callbacks that move between steps.
 * Nested types name the login steps and the themes, which map to layout resources. State passes
 * through `Bundle` save and restore, and `proceed` takes an optional password with saved state.
 */
package ru.pelraro.ui.auth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import aol.mail.login.app.R;

import ru.pelraro.ui.auth.twostep.AuthConfiguration;

public interface TwoStepAuthPresenter extends AppFragment {

    public interface AuthCallback {
        void onAuthComplete();
    }

    interface ThemeListener {
        void onThemeChanged(View.Theme theme);
    }

    interface View {
        public void showProgress();

        public void hideProgress();

        public void showLoginError();

        public void showPasswordError();

        public void showStepWithMessage(String message, Step step);
        public void showStep(Step step);
        public void showLoginHint(String login);
        public void showPasswordHint(String pwd);
        public void showMessage(String action);

        /**
         * Screens the view can show; the constant name is the default label.
         */
        enum Step {
            LOGIN,
            PASSWORD,
            PASSWORD_WITHOUT_RESTORE,
            /**
             * `PASSWORD_WITH_SMS_REVERSED` prints as "PASSWORD_WITH_SMS", so `toString` does not
             * tell these two apart.
             */
            PASSWORD_WITH_SMS, PASSWORD_WITH_SMS_REVERSED("PASSWORD_WITH_SMS");

            private final String mCustomName;

            Step() {
                this(null);
            }

            Step(String name) {
                mCustomName = name;
            }

            @Override
            public String toString() {
                // A null or empty custom name falls back to the constant's own name.
                return TextUtils.isEmpty(mCustomName) ? name() : mCustomName;
            }
        }

        /**
         * Each theme is bound to a layout resource.
         */
        enum Theme {
            DEFAULT(R.layout.two_step),
            UNIVERSAL_WINDOW(R.layout.universal_two_step_window),
            UNIVERSAL_WINDOW_ROUND_ICONS(R.layout.universal_two_step_window_round),
            UNIVERSAL_PLAIN_TOP(R.layout.universal_two_step_plain_overlay_top),
            UNIVERSAL_PLAIN_BOTTOM(R.layout.universal_two_step_plain_overlay_bottom),
            UNIVERSAL_PLAIN_EXTRA_HEADER(R.layout.universal_two_step_plain_extra_header),
            UNIVERSAL_PLAIN_ROUND_ICONS(R.layout.universal_two_step_plain_round_icons);

            private final int mLayoutId;

            /**
             * Enum constants are single shared instances, so an `AuthConfiguration` set on a theme
             * is seen by every user of that constant. Until one is set, each theme has its own
             * default instance.
             */
            private AuthConfiguration mAuthConfiguration = new AuthConfiguration();
            Theme(int layoutId) {
                this.mLayoutId = layoutId;
            }

            public void setAuthConfiguration(AuthConfiguration authConfiguration) {
                this.mAuthConfiguration = authConfiguration;
            }

            public AuthConfiguration getAuthConfiguration() {
                return mAuthConfiguration;
            }

            public int getLayoutId() {
                return mLayoutId;
            }
        }
    }

    void attachView(View view);
    void onBackPressed();
    void onClose();

    void onLoginClicked();
    void onPasswordClicked();
    void onRestorePasswordClicked();
    void onSmsClicked();

    void onNextClicked();

    /**
     * The password may be null.
     */
    void proceed(@Nullable String password, Bundle savedState);

    void onRestoreState(@NonNull Bundle savedInstanceState);
    void onSaveState(@Nullable Bundle outState);
    void setLogin(String login);
    void setPassword(String password);
    void showErrorMessage(@Nullable String errorMessage);
}
