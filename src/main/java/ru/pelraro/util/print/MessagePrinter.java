package ru.pelraro.util.print;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * Prints a mail's body through the system's print service, the job named by the mail's subject.
 */
public class MessagePrinter {

    private final Context context;
    private final MailMessageContent content;
    /**
     * Held until the page is handed to the print manager, so that it is not collected while it
     * loads.
     */
    private static WebView webView;

    public MessagePrinter(Context context, MailMessageContent content) {
        this.context = context;
        this.content = content;
    }

    /**
     * Does nothing for a detached screen.
     */
    public void print(final Activity activity) {
        if (activity == null) {
            return;
        }
        final String jobName = TextUtils.isEmpty(content.getSubject()) ? content.getId() : content.getSubject();
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                if (printManager != null) {
                    printManager.print(jobName, view.createPrintDocumentAdapter(jobName),
                            new PrintAttributes.Builder().build());
                }
                if (webView == view) {
                    webView = null;
                }
            }
        });
        webView.loadDataWithBaseURL(null, content.getBodyHTML(), "text/html", "UTF-8", null);
    }
}
