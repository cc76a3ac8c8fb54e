package ru.pelraro.logic.content;

import android.content.Context;

/**
 * The app's content service, registered at start by {@code ContentServiceSetup} on the
 * application's context. Nothing in these sources asks it for anything yet.
 */
public class ContentService {

    private final Context context;

    public ContentService(Context context) {
        this.context = context;
    }
}
