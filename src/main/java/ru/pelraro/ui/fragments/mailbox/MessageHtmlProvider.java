package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * Gives the page of a mail view the mail's HTML and tells the view when the page could not load
 * it.
 */
public class MessageHtmlProvider {

    private final MailMessageContent content;
    private PresenterContract.LoadingErrorListener errorListener;

    public MessageHtmlProvider(MailMessageContent content) {
        this.content = content;
    }

    void setErrorListener(PresenterContract.LoadingErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @JavascriptInterface
    @Keep
    public String getHtml() {
        return content.getFormattedBodyHtml();
    }

    @JavascriptInterface
    @Keep
    public void onLoadingError() {
        if (errorListener != null) {
            errorListener.onLoadingError();
        }
    }
}
