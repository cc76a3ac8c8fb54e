/*
 * Decides whether the configured promo feature should still be shown by checking its key against a
 * set of already promoted keys kept in default shared preferences. The configuration is read again
 * on every call. The promoted set is read from preferences once, cached in memory and written back
 * whole on each change. A key counts as promoted after an enqueue or a dismiss, and from then on
 * every should-show check returns false and getActivePromo returns null for it.
 */
package ru.pelraro.logic.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;

public class PreferencePromoFeatures implements PromoFeatures {
    private final Context context;
    private final SharedPreferences preferences;
    private Set<String> cachedFeatures;

    public PreferencePromoFeatures(@NonNull Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean shouldShowPrimary() {
        Configuration.SyncOptions syncOptions = getConfig();
        return isNotPromoted(syncOptions.getFeatureKey()) && syncOptions.isPrimaryEnabled();
    }

    @Override
    public boolean shouldShowSecondary() {
        Configuration.SyncOptions syncOptions = getConfig();
        return isNotPromoted(syncOptions.getFeatureKey()) && syncOptions.isSecondaryEnabled();
    }

    @Override
    public boolean shouldShowTertiary() {
        Configuration.SyncOptions syncOptions = getConfig();
        return isNotPromoted(syncOptions.getFeatureKey()) && syncOptions.isTertiaryEnabled();
    }

    @Nullable
    @Override
    public PromoFeature getActivePromo() {
        Configuration.SyncOptions syncOptions = getConfig();
        if (!TextUtils.isEmpty(syncOptions.getFeatureKey()) && syncOptions.getPromo() != null && isNotPromoted(syncOptions.getFeatureKey())) {
            return new PromoFeature(syncOptions.getPromo().getId(),
                    syncOptions.getPromo().getTitle(),
                    syncOptions.getFeatureKey()
            );
        }
        return null;
    }

    @Override
    public void enqueuePromo() {
        Configuration.SyncOptions syncOptions = getConfig();
        // Marks the key promoted only when both primary and secondary are enabled and no promo
        // object is configured. The secondary-without-primary case is left to
        // enqueueSecondaryPromo.
        if (syncOptions.isSecondaryEnabled()
                && syncOptions.isPrimaryEnabled()
                && !TextUtils.isEmpty(syncOptions.getFeatureKey())
                && syncOptions.getPromo() == null) {
            storePromoted(syncOptions.getFeatureKey());
        }
    }

    @Override
    public void enqueueSecondaryPromo() {
        Configuration.SyncOptions syncOptions = getConfig();
        if (syncOptions.isSecondaryEnabled()
                && !TextUtils.isEmpty(syncOptions.getFeatureKey())
                && !syncOptions.isPrimaryEnabled()
                && syncOptions.getPromo() == null) {
            storePromoted(syncOptions.getFeatureKey());
        }
    }

    @Override
    public void dismissPromo(@Nullable PromoFeature promo) {
        if (promo != null) {
            storePromoted(promo.getKey());
        }
    }

    private boolean isNotPromoted(String promo) {
        return !TextUtils.isEmpty(promo) && !getPromotedSet().contains(promo);
    }

    private Set<String> getPromotedSet() {
        if (cachedFeatures == null) {
            // Copied into a new HashSet so that additions don't touch the set returned by the
            // preferences. This cache does not see later writes made by other instances.
            cachedFeatures = new HashSet<>(preferences.getStringSet("promoted_features", Collections.<String>emptySet()));
        }
        return cachedFeatures;
    }

    private void storePromoted(String featureKey) {
        Set<String> promoted = getPromotedSet();
        promoted.add(featureKey);
        // The whole set is written back, and apply saves it asynchronously.
        preferences.edit().putStringSet("promoted_features", promoted).apply();
    }

    private Configuration.SyncOptions getConfig() {
        return ConfigurationLocator.from(context).getConfiguration().getPromoFeatureConfig();
    }
}
