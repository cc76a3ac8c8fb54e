package ru.pelraro.ui.fragments.view;

/**
 * An address of a mail's header as a bubble; trusted when the sender is verified.
 */
public interface AddressBubble extends ContactBubbleItem {

    boolean isTrusted();
}
