package ru.pelraro.auth.webview;

/**
 * The page that signs in with a code sent to the account, shown in the app.
 */
public class MailCodeAuthFragment extends WebAuthFragment {
}
