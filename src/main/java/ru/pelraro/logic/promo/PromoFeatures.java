/*
 * Contract for deciding which promo placements to show for a configured feature, for getting the
 * active promo and for recording a feature as promoted so it stops showing. PromoFeature carries a
 * promo's id, title and feature key, and the key is what dismissPromo records.
 */
package ru.pelraro.logic.promo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PromoFeatures {
    boolean shouldShowPrimary();

    boolean shouldShowSecondary();

    boolean shouldShowTertiary();

    @Nullable
    PromoFeature getActivePromo();

    void enqueuePromo();

    void enqueueSecondaryPromo();

    void dismissPromo(@Nullable PromoFeature promoFeature);

    final class PromoFeature {
        private final String id;
        private final String title;
        private final String key;

        public PromoFeature(@NonNull String id, @NonNull String title, @NonNull String key) {
            this.id = id;
            this.title = title;
            this.key = key;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public String getKey() {
            return key;
        }
    }
}
