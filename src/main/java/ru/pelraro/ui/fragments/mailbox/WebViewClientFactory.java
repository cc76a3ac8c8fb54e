package ru.pelraro.ui.fragments.mailbox;

import android.webkit.WebViewClient;

/**
 * Makes the web view clients of the mail view, for the hosts of type {@code T}.
 */
public interface WebViewClientFactory<T> {

    WebViewClient createMailViewClient(T host);
}
