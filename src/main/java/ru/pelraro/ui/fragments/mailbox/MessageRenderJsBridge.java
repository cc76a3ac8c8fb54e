/*
 * Connects the JavaScript running in a mail WebView to a MailViewObserver. The WebView calls the
 * two JavascriptInterface methods with the page height, and each call is re-posted to the main
 * thread before the observer is told. The static helpers list the script asset files and the
 * inline scripts to load, and those scripts call back through the name in JS_CLASS_NAME.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = MessageRenderJsBridge.JS_CLASS_NAME, logLevel = Level.V)
public class MessageRenderJsBridge {

    private static final Log LOG = Log.getLog(MessageRenderJsBridge.class);

    /**
     * Height is the document's offsetHeight times devicePixelRatio, e.g. 500 CSS pixels at ratio 2
     * gives 1000.
     */
    private static final String ON_HEIGHT_COMPUTED_CALLBACK = "(function() { return MessageRenderJsBridge." +
            "messageHeightComputed(document.documentElement.offsetHeight* window.devicePixelRatio);})";

    private static final String JS_RENDERER_FILE_NAME = "renderer_compressed.js";
    private static final String JS_PURIFY = "purify.min.js";
    private static final String ADD_LISTENERS_SCRIPT = "window.addEventListener('DOMContentLoaded', " +
            ON_HEIGHT_COMPUTED_CALLBACK + "); ";
    private static final String ON_LOADED_CALLBACK = "function contentLoaded() {" +
            "MessageRenderJsBridge.messageLoaded(document.documentElement.offsetHeight*window.devicePixelRatio);}";
    public static final String JS_CLASS_NAME = "MessageRenderJsBridge";

    /**
     * Bound to the main looper because JavascriptInterface methods are called on a WebView
     * background thread, not the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final MailViewObserver mRenderStatusListener;

    public MessageRenderJsBridge(MailViewObserver listener) {
        mRenderStatusListener = listener;
    }

    @JavascriptInterface
    public void messageHeightComputed(final int height) {
        LOG.d("onMessageHeightComputed. height=" + height);
        // Posting hands the height to the observer on the main thread, where views may be changed.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onMessageHeightComputed(height);
            }
        });
    }

    @JavascriptInterface
    public void messageLoaded(final int height) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onMessageLoaded(height);
            }
        });
    }


    /**
     * Asset file names of the scripts, in a fixed order: renderer first, then the purify library.
     */
    @NonNull
    public static List<String> getAssetsNamesWithScripts() {
        List<String> result = new ArrayList<>();
        result.add(JS_RENDERER_FILE_NAME);
        result.add(JS_PURIFY);
        return result;
    }

    @NonNull
    public static List<String> getPreparedScripts() {
        List<String> result = new ArrayList<>();
        // Both snippets go in as one string, so the DOMContentLoaded listener and the
        // contentLoaded function are defined together.
        result.add(ADD_LISTENERS_SCRIPT + ON_LOADED_CALLBACK);
        return result;
    }
}
