package ru.pelraro.logic.content;

import java.io.Serializable;

import ru.pelraro.ui.fragments.adapter.AttachViewItem;

/**
 * An attachment as the screens show and save it.
 */
public interface AttachInformation extends Serializable, AttachViewItem {

    String getFullName();

    /**
     * The MIME type, or null when unknown.
     */
    String getContentType();

    long getFileSizeInBytes();
}
