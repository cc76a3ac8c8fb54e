package ru.pelraro.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Where an API is: the scheme and host from string resources, unless a setting points the API
 * elsewhere. The setting is the URL (scheme and authority) in the shared preference
 * {@code <key>_url}, else in the system property {@code api_url} (one machine for every API). A
 * URL from a setting is taken as it is; the resource host gets the command's prefix put before it.
 */
public class HostProvider {

    private final Context context;
    private final String key;
    private final int schemeResId;
    private final int hostResId;

    public HostProvider(Context context, String key, int schemeResId, int hostResId) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.schemeResId = schemeResId;
        this.hostResId = hostResId;
    }

    public Uri.Builder getUrlBuilder(String prefix) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(key + "_url", null);
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("api_url");
        }
        if (!TextUtils.isEmpty(url)) {
            return Uri.parse(url).buildUpon();
        }
        String host = context.getString(hostResId);
        if (!TextUtils.isEmpty(prefix)) {
            host = prefix + "." + host;
        }
        return new Uri.Builder().scheme(context.getString(schemeResId)).authority(host);
    }

    public String getUserAgent() {
        return context.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
