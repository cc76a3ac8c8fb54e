package ru.pelraro.ui.fragments.view;

/**
 * A contact shown as a bubble in a mail's header.
 */
public interface ContactBubbleItem extends BubbleItem, ContactItem {
}
