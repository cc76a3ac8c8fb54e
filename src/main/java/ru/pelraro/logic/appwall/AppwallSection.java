/*
 * Pairs one app-wall slot's configuration with the ad created for it, and gives the section its id
 * and display title. Two sections are equal when their slot ids match, so a section works as a key
 * whichever ad instance it holds.
 */
package ru.pelraro.logic.appwall;

import android.content.Context;
import android.text.TextUtils;

import aol.mail.login.app.R;

import com.my.target.nativeads.NativeAppwallAd;

import ru.pelraro.config.Configuration;

public class AppwallSection {
    private final Configuration.DialogSettings config;
    private final NativeAppwallAd ad;

    public AppwallSection(Configuration.DialogSettings config, NativeAppwallAd ad) {
        this.config = config;
        this.ad = ad;
    }

    public int getId() {
        return config.getSlotId();
    }

    public String getTitle(Context context) {
        if (!TextUtils.isEmpty(config.getTitle())) {
            return config.getTitle();
        }
        // With no title set, the title is looked up as a string resource by its configured name.
        // An unknown name yields identifier 0, getString then throws, and the generic section
        // title is used instead.
        try {
            return context.getString(context.getResources().getIdentifier(config.getTitleResName(), "string", "aol.mail.login.app"));
        } catch (Exception e) {
            return context.getString(R.string.adman_wall_section);
        }
    }

    public NativeAppwallAd getAd() {
        return ad;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppwallSection that = (AppwallSection) o;
        return config.getSlotId() == that.getId();
    }

    @Override
    public int hashCode() {
        return config.getSlotId();
    }
}
