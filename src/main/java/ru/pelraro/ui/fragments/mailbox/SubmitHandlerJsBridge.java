package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

/**
 * Tells the mail view that a form of the mail's page was submitted; the call comes off the main
 * thread and is passed on on it.
 */
public class SubmitHandlerJsBridge {

    public interface SubmitListener {
        void onSubmitClick();
    }

    private final SubmitListener listener;
    private final Handler handler;

    public SubmitHandlerJsBridge(SubmitListener listener, Context context) {
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
    }

    @JavascriptInterface
    @Keep
    public void onSubmit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSubmitClick();
            }
        });
    }
}
