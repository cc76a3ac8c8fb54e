package ru.pelraro.ui.fragments.view;

/**
 * An address of a mail's header as a bubble; trusted when the account has muted it (the mail
 * view's menu then offers Unmute).
 */
public interface AddressBubble extends ContactBubbleItem {

    boolean isTrusted();
}
