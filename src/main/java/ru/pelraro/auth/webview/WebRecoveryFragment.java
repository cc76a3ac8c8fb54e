package ru.pelraro.auth.webview;

/**
 * The web page that restores access to an account, shown in the app.
 */
public class WebRecoveryFragment extends WebAuthFragment {
}
