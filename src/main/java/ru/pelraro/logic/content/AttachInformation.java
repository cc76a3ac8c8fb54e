package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * An attachment as the screens show and save it.
 */
public interface AttachInformation extends Serializable {

    String getFullName();

    /**
     * The MIME type, or null when unknown.
     */
    String getContentType();

    long getFileSizeInBytes();
}
