package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.webkit.MimeTypeMap;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.PageBounds;

/**
 * The look of a file type on the attachment pages: the background of its icon (the index of the
 * returned bounds) and its icon (the limit; 0 for a type with no icon, whose extension is shown).
 */
public class InfoFactory {

    public PageBounds createInfo(String fileType, Context context) {
        int icon = isKnownType(fileType, context) ? R.drawable.ic_action_attach : 0;
        return new PageBounds(R.drawable.attach_icon_background, icon, 0);
    }

    /**
     * A type the device knows a MIME type for has an icon.
     */
    public static boolean isKnownType(String fileType, Context context) {
        return fileType != null && MimeTypeMap.getSingleton().hasExtension(fileType);
    }

    /**
     * Pictures' icons fill their background from the top.
     */
    public static boolean isIconWithoutTopMargin(String fileType, Context context) {
        String mimeType = fileType == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        return mimeType != null && mimeType.startsWith("image/");
    }
}
