package ru.pelraro.ui.fragments.adapter;

import android.graphics.Rect;
import android.graphics.RectF;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;

/**
 * Shows a DFP banner in the footer of a mail. The DFP view of this build loads no ad; the binder
 * keeps the request and tells when the banner's place came into sight.
 */
public class DfpBannerBinder implements ContentAdapter {

    private final AdvertisingBanner banner;
    private AdvertisingParameters parameters;
    private RequestParams params;
    private boolean seen;

    public DfpBannerBinder(AdvertisingBanner banner) {
        this.banner = banner;
    }

    @Override
    public void setAdvertisingParameters(AdvertisingParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public void bind(RequestParams params) {
        this.params = params;
        seen = false;
    }

    @Override
    public FooterCallback getFooterCallback() {
        return new FooterCallback() {
            @Override
            public void onFooterScrolled() {
                // The banner counts as seen once its place in the footer is on the screen.
                if (params != null && params.getFooter() != null && !seen) {
                    RectF bounds = new RectF();
                    params.getFooter().getBounds(params.getAdView(), bounds);
                    Rect visible = new Rect();
                    seen = params.getAdView().getGlobalVisibleRect(visible) && !bounds.isEmpty();
                }
            }
        };
    }

    @Override
    public AttachListener getAttachListener() {
        return new AttachListener() {
            @Override
            public void reset() {
                seen = false;
            }
        };
    }

    @Override
    public void release() {
        params = null;
    }
}
