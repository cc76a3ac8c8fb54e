package ru.pelraro.auth.webview;

/**
 * An OAuth provider's sign-in page (the provider is an outside service), shown in the app.
 */
public class OAuthWebViewFragment extends WebAuthFragment {
}
