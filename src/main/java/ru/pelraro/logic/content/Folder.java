package ru.pelraro.logic.content;

import android.content.Context;

/**
 * A folder as lists and pickers show it.
 */
public interface Folder {

    Long getId();

    String getName();

    /**
     * The title to show: the localized name of a special folder, else the folder's own name.
     */
    String getName(Context context);
}
