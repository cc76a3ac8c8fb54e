package ru.pelraro.logic.content;

import android.content.Context;

import java.util.List;

/**
 * The media store ids of the device images whose thumbnails are wanted, with the context to look
 * them up in.
 */
public class ThumbnailIds {

    private final Context context;
    private final List<Long> ids;

    public ThumbnailIds(Context context, List<Long> ids) {
        this.context = context;
        this.ids = ids;
    }

    public Context getContext() {
        return context;
    }

    public List<Long> getIds() {
        return ids;
    }
}
