package ru.pelraro.ui.fragments.adapter;

import android.view.View;
import android.widget.ImageView;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.AttachInformation;

/**
 * The thumbnails of the attachment list's rows: an image attachment's row shows one.
 */
public final class AttachThumbnails {

    private AttachThumbnails() {
    }

    public static boolean isImage(AttachInformation attach) {
        String contentType = attach.getContentType();
        return contentType != null && contentType.startsWith("image/");
    }

    /**
     * Whether the row shows a thumbnail of the attachment, from which the gallery opens it.
     */
    public static boolean hasThumbnail(View row, AttachInformation attach) {
        ImageView thumbnail = (ImageView) row.findViewById(R.id.attachment_thumbnail);
        return isImage(attach) && thumbnail != null && thumbnail.getVisibility() == View.VISIBLE
                && thumbnail.getDrawable() != null;
    }
}
