package ru.pelraro.ui.fragments;

import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewClient;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * A mailbox fragment around a web view: the view is made in createView, and when the system's
 * WebView can't be made (no WebView package, or one being updated), onInitError is called and the
 * fragment shows an empty frame. The web view gets the application's mail view client.
 */
@LogConfig(logLevel = Level.D, logTag = "AbstractWebViewHandlerFragment")
public abstract class AbstractWebViewHandlerFragment extends BaseMailboxFragment {

    private static final Log LOG = Log.getLog(AbstractWebViewHandlerFragment.class);

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract WebView getWebView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return createView(inflater, container, savedInstanceState);
        } catch (InflateException | AndroidRuntimeException e) {
            LOG.e("The web view could not be made", e);
            onInitError();
            return new FrameLayout(inflater.getContext());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = getWebView();
        if (webView != null && this instanceof MailViewClient) {
            webView.setWebViewClient(Locator.from(getActivity()).locate(WebViewClientFactory.class)
                    .createMailViewClient(this));
        }
    }

    protected void onInitError() {
        LOG.w("Web view initialization failed");
    }
}
