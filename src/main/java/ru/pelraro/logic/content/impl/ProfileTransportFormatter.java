/*
 * Reports a profile's transport type as the name of its enum constant; for a null profile it
 * returns an empty string and sets a flag that is never cleared.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.data.entities.MailboxProfile;

public class ProfileTransportFormatter implements BannerAnalyticsParams<MailboxProfile> {
    private boolean profileMissing;

    @Override
    public String format(MailboxProfile mailboxProfile) {
        if (mailboxProfile == null) {
            profileMissing = true;
            return "";
        }
        return mailboxProfile.getTransportType().name();
    }

    public boolean isProfileMissing() {
        return profileMissing;
    }
}
