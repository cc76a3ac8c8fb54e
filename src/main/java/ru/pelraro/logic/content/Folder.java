package ru.pelraro.logic.content;

import android.content.Context;

/**
 * A mail folder as lists and pickers show it.
 */
public interface Folder {

    Long getId();

    /**
     * The folder's own name, as the server gave it.
     */
    String getName();

    /**
     * The name to show: a localized title for the system folders, else the folder's own name.
     */
    String getName(Context context);
}
