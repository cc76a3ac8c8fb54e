package ru.pelraro.ui.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.ui.BaseMailActivity;

/**
 * Shows a web page inside the app (a payment page of a plate): the address comes in
 * {@code extra_url}; links it follows open in the same view.
 */
public class AuthorizedWebViewActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
