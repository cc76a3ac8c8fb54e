package ru.pelraro.util.print;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * Renders a mail's body off screen for saving it as a document: the given web view client learns
 * when the page has loaded and takes it from there.
 */
public class MessageSaver {

    private final Context context;
    private final MailMessageContent content;

    public MessageSaver(Context context, MailMessageContent content) {
        this.context = context;
        this.content = content;
    }

    public void save(WebViewClient client) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(client);
        webView.loadDataWithBaseURL(null, content.getBodyHTML(), "text/html", "UTF-8", null);
    }
}
