package ru.pelraro.ui.fragments.mailbox;

/**
 * Makes the web view clients of the mail view. The mail view's code is not in the build yet;
 * the members it calls come with it.
 */
public interface WebViewClientFactory {
}
