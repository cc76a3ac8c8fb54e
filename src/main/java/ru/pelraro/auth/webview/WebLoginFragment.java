package ru.pelraro.auth.webview;

/**
 * The web login page of the mail service, shown in the app.
 */
public class WebLoginFragment extends WebAuthFragment {
}
