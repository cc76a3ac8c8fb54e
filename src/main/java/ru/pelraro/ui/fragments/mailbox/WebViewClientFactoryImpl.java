/*
 * Supplies the web view client of a mail's page. The client takes over every link the page
 * navigates to and hands it to another app, so the mail view itself never leaves the message. When
 * the page finishes loading, the client reports the page's height in pixels to the host, first as
 * a change of content height and then as the end of rendering.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The application's {@link WebViewClientFactory}: the message page's client opens the links the
 * user follows outside the view, and tells the host the page's height once it has loaded.
 */
@LogConfig(logLevel = Level.D, logTag = "WebViewClientFactoryImpl")
public class WebViewClientFactoryImpl<T extends MailViewClient> implements WebViewClientFactory<T> {

    private static final Log LOG = Log.getLog(WebViewClientFactoryImpl.class);

    @Override
    public WebViewClient createMailViewClient(final T host) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation becomes an ACTION_VIEW intent; NEW_TASK is added because the
                // web view's context need not be an activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app can open the link, it is only logged and nothing
                    // opens.
                    LOG.w("No activity for " + url, e);
                }
                // Returning true keeps the web view from loading the URL itself, so the message
                // stays on screen even when no app opened the link.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // getContentHeight is in CSS pixels, so it is scaled by the screen density and
                // rounded; 500 at a density of 2.0 gives 1000 pixels.
                int height = Math.round(view.getContentHeight() * view.getResources().getDisplayMetrics().density);
                // The height change is reported before the rendered signal, so the host already
                // knows the size when it handles rendering.
                host.onContentHeightChanged(height);
                host.onHtmlRendered(height);
            }
        };
    }
}
