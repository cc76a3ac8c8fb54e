package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * An account as the drawer's account list shows it: the profile, its shown name, its unread count
 * and whether a PIN guards it.
 */
public class AccountItem {

    private final MailboxProfile profile;
    private final String name;
    private final int unreadCount;
    private final boolean pinCodeOn;

    public AccountItem(MailboxProfile profile, String name, int unreadCount, boolean pinCodeOn) {
        this.profile = profile;
        this.name = name;
        this.unreadCount = unreadCount;
        this.pinCodeOn = pinCodeOn;
    }

    public MailboxProfile getProfile() {
        return profile;
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isPinCodeOn() {
        return pinCodeOn;
    }
}
