/*
 * Answers an analytics parameter with "true" or "false", ignoring the key, according to whether
 * threads are enabled for the current profile. It also records whether the profile was missing at
 * that call.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class ThreadModeProvider implements BannerAnalyticsParams<String> {
    private final Context context;
    /**
     * Written on each format call.
     */
    private boolean wasUnauthorized;

    public ThreadModeProvider(Context context) {
        this.context = context;
    }

    @Override
    public String format(String key) {
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailboxProfile profile = dataManager.getCurrentProfile().getProfile();
        wasUnauthorized = (profile == null);
        // With no profile the answer is "false" and the thread setting is not read.
        return !wasUnauthorized && ThreadPreferenceActivity.isThreadsEnabled(context, profile) ? "true" : "false";
    }

    /**
     * Reflects only the last format call, and stays false before any call.
     */
    public boolean isUnauthorized() {
        return wasUnauthorized;
    }
}
