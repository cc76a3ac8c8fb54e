package ru.pelraro.auth.webview;

/**
 * The web page that registers a new mailbox, shown in the app.
 */
public class WebRegistrationFragment extends WebAuthFragment {
}
