package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;

/**
 * Stand-in for the loader of the mail view's ad banners: ads are not part of this build, so a
 * loader loads no banner and tells the listener nothing.
 */
class SizeHelper {

    Loader createLoader(Activity activity, AdvertisingBanner banner, ReadEmailAdAdapter.Listener listener, AdLocation.Type type) {
        return new Loader();
    }

    /**
     * Loads the banners again once the mail view is back on screen; there are none here.
     */
    void update() {
    }

    /**
     * Keeps which banners were shown, for the mail view's saved state; there are none here.
     */
    void onSaveState() {
    }

    static class Loader {

        void load() {
        }
    }
}
