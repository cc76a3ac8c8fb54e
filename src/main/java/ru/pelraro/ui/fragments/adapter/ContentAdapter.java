package ru.pelraro.ui.fragments.adapter;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.AdvertisingParameters;

/**
 * Shows an ad banner in the mail view's content.
 */
public interface ContentAdapter {

    /**
     * Tells where a view of the banner stands on the screen.
     */
    interface BoundsProvider {
        void getBounds(@NonNull View view, @NonNull RectF bounds);
    }

    /**
     * Told when the mail's footer, where the banner stands, scrolled.
     */
    interface FooterCallback {
        void onFooterScrolled();
    }

    /**
     * What the banner remembers of the user's taps; reset when the mail's attachments change.
     */
    interface AttachListener {
        void reset();
    }

    void setAdvertisingParameters(AdvertisingParameters parameters);

    void bind(RequestParams params);

    FooterCallback getFooterCallback();

    AttachListener getAttachListener();

    /**
     * Lets go of the banner's view.
     */
    void release();

    /**
     * The view a banner shows in, the footer it stands in, and the headers its request carries.
     */
    class RequestParams {
        private final PublisherAdView adView;
        private BoundsProvider footer;
        private final Map<String, List<String>> headers = new LinkedHashMap<>();

        private RequestParams(PublisherAdView adView) {
            this.adView = adView;
        }

        public static RequestParams forAdView(PublisherAdView adView) {
            return new RequestParams(adView);
        }

        public RequestParams withFooter(BoundsProvider footer) {
            this.footer = footer;
            return this;
        }

        public RequestParams addHeader(String name, List<String> values) {
            headers.put(name, new ArrayList<>(values));
            return this;
        }

        public PublisherAdView getAdView() {
            return adView;
        }

        public BoundsProvider getFooter() {
            return footer;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }
}
