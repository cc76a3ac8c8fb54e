package ru.pelraro.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Signs in with an OAuth provider outside the app: the provider's page of the params' "url" opens
 * in the browser.
 */
public class AppAuthDelegate {

    private final Bundle loginParams;

    public AppAuthDelegate(Bundle loginParams) {
        this.loginParams = loginParams;
    }

    public void login(Activity activity) {
        String url = loginParams.getString("url");
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
