package ru.pelraro.ui.fragments.view;

import android.text.TextUtils;

/**
 * An address of a mail's header: the name and address it was written with, the account reading
 * it, whether its notifications are muted and whether it is trusted (see AddressBubble).
 */
public class ContactBubble implements AddressBubble, ViewItem {

    private final String email;
    private final String name;
    private final String account;
    private final boolean muted;
    private final boolean trusted;

    public ContactBubble(String email, String name, String account, boolean muted, boolean trusted) {
        this.email = email;
        this.name = name;
        this.account = account;
        this.muted = muted;
        this.trusted = trusted;
    }

    /**
     * The name, or the address when the mail gives no name.
     */
    @Override
    public String getDisplayText() {
        return TextUtils.isEmpty(name) ? email : name;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public boolean isTrusted() {
        return trusted;
    }
}
