package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stands in for the DFP banner view of Google Play services' ads, which this build does not have:
 * an empty view that never loads an ad.
 */
public class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
