/*
 * Common contract for push filters, whether a group switch or a single item, making them
 * parcelable, serializable and identified by a Long id. Type names each filter category together
 * with its screen key and the string resource shown when its list is empty.
 */
package ru.pelraro.logic.pushfilters;

import android.os.Parcelable;

import aol.mail.login.app.R;

import java.io.Serializable;

import ru.pelraro.data.entities.Identifier;

public interface PushFilter extends Parcelable, Serializable, Identifier<Long> {

    public enum Type {
        SOCIAL("push_filtration_social_screen", R.string.push_filter_social_networks_not_found),
        SERVICE("push_filtration_coupon_screen", R.string.push_filter_coupon_services_not_found),
        FOLDER("push_filtration_folder_screen", R.string.push_filter_folders_not_found);

        private final String mKey;
        private final int mEmptyTitleId;

        private Type(String key, int emptyTitleId) {
            mKey = key;
            mEmptyTitleId = emptyTitleId;
        }

        /**
         * Scans the constants in order. An unknown key, or a null one, matches none and throws
         * IllegalArgumentException instead of returning null.
         */
        public static Type fromKey(String key) {
            for (Type filterItem : Type.values()) {
                if (filterItem.mKey.equals(key)) {
                    return filterItem;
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

    Type getFilterType();
    boolean getState();
    String getTitle();
}
