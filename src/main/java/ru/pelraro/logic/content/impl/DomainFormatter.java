/*
 * Turns a mailbox profile's login into an analytics domain value, which is the part after a single
 * '@' if the allowed set contains it and "other" if not; any input that cannot be read gives null
 * and raises a flag.
 */
package ru.pelraro.logic.content.impl;

import java.util.Set;

import ru.pelraro.analytics.BannerAnalyticsParams;
import ru.pelraro.data.entities.MailboxProfile;

public class DomainFormatter implements BannerAnalyticsParams<MailboxProfile> {
    private final Set<String> loginDomains;
    private boolean profileMissing;

    public DomainFormatter(Set<String> loginDomains) {
        this.loginDomains = loginDomains;
    }

    @Override
    public String format(MailboxProfile mailboxProfile) {
        if (loginDomains != null && mailboxProfile != null) {
            String login = mailboxProfile.getLogin();
            if (login != null) {
                // String.split drops trailing empty strings, so "user@" gives one part and "a@b@c"
                // gives three, and both fall through to null; "@b" gives two parts with domain
                // "b".
                String[] parts = login.split("@");
                if (parts.length == 2) {
                    String domain = parts[1];
                    if (loginDomains.contains(domain)) {
                        return domain;
                    }
                    return "other";
                }
            }
        }
        // Reached for a null set, null profile, null login or a login without exactly one '@'; the
        // flag is never cleared, so one bad input marks this instance for good.
        profileMissing = true;
        return null;
    }

    public boolean isProfileMissing() {
        return profileMissing;
    }
}
