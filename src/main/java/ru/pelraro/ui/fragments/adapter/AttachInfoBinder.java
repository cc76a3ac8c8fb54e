package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import aol.mail.login.app.R;
import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContentCleaner;

/**
 * Shows an attachment's name, size and thumbnail in a view laid out as an attachment row (the
 * thumbnail's picture is the attachment's own file, which the page shows once it is loaded).
 */
public class AttachInfoBinder {

    private final Context context;
    public AttachInfoBinder(Context context, ImageLoader imageLoader) {
        this.context = context;
    }

    public void bind(View container, AttachInformation attach) {
        ((TextView) container.findViewById(R.id.attach_name)).setText(attach.getFullName());
        ((TextView) container.findViewById(R.id.attach_size)).setText(Formatter.formatShortFileSize(context, attach.getFileSizeInBytes()));
        container.findViewById(R.id.attachment_thumbnail).setVisibility(AttachThumbnails.isImage(attach) ? View.VISIBLE : View.GONE);
    }

    /**
     * The extension of the attachment's name in capitals, shown for a type with no icon.
     */
    public static String getExtension(AttachInformation attach) {
        return ContentCleaner.getFileType(attach).toUpperCase(Locale.ROOT);
    }
}
