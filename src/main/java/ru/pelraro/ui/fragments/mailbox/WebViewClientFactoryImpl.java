package ru.pelraro.ui.fragments.mailbox;

/**
 * The application's {@link WebViewClientFactory}, for the hosts of type {@code T}.
 */
public class WebViewClientFactoryImpl<T> implements WebViewClientFactory {
}
