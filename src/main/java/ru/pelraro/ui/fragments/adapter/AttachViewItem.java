package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.logic.content.AttachItem;

/**
 * An item the attachment list of the mail view shows in a row.
 */
public interface AttachViewItem extends AttachItem {
}
