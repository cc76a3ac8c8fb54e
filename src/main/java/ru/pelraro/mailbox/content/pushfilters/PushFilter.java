/*
 * Declares the common view of a push filter: an object with an id that can be parcelled and
 * serialized, and that exposes a kind, an on/off state and a title. The nested Type enum pairs
 * each kind with a string key and a string resource id, and fromKey maps a key back to its
 * constant.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.os.Parcelable;

import aol.mail.login.app.R;

import java.io.Serializable;

import ru.pelraro.mailbox.content.Identifier;

public interface PushFilter extends Parcelable, Serializable, Identifier<Long> {

    Type getFilterType();

    boolean getState();

    String getTitle();

    enum Type {
        SOCIAL("push_filtration_social_screen", R.string.push_filter_social_networks_not_found),
        SERVICE("push_filtration_coupon_screen", R.string.push_filter_coupon_services_not_found),
        FOLDER("push_filtration_folder_screen", R.string.push_filter_folders_not_found);

        private final String mKey;
        private final int mEmptyTitleId;

        Type(String key, int emptyTitleId) {
            mKey = key;
            mEmptyTitleId = emptyTitleId;
        }

        /**
         * Checks each constant's key with equals, in declaration order. A null key or an unknown
         * key matches nothing and throws IllegalArgumentException instead of returning null.
         */
        public static Type fromKey(String key) {
            for (Type t : Type.values()) {
                if (t.mKey.equals(key)) {
                    return t;
                }
            }
            throw new IllegalArgumentException("No support for this switchKey");
        }

        public int getEmptyTitleId() {
            return mEmptyTitleId;
        }

        public String getKey() {
            return mKey;
        }
    }
}
