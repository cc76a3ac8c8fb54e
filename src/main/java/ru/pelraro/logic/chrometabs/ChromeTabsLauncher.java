package ru.pelraro.logic.chrometabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Opens a web page in the browser.
 */
@LogConfig(logLevel = Level.D, logTag = "ChromeTabsLauncher")
public class ChromeTabsLauncher {

    private static final Log LOG = Log.getLog(ChromeTabsLauncher.class);

    private final String url;

    private ChromeTabsLauncher(String url) {
        this.url = url;
    }

    public static ChromeTabsLauncher forUrl(String url) {
        return new ChromeTabsLauncher(url);
    }

    /**
     * Opens the page; nothing happens for an empty address, a detached screen or when no browser
     * takes it.
     */
    public void open(Activity activity) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LOG.w("No browser for " + url, e);
        }
    }
}
