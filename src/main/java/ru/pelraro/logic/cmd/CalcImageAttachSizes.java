/*
 * Walks the attachment list once, adding each entry's bytes to either the images total or the
 * others total, and returns both. An entry counts as an image when its file decodes to a positive
 * width and height. The size comes from the entry when it is positive, else from the file on disk.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Sums the sizes of the files attached to a mail being written, images apart from the other
 * files, so the screen can offer to send the images smaller.
 */
public class CalcImageAttachSizes extends MailCommand<ArrayList<MailAttacheEntry>, CalcImageAttachSizes.AttachScalesData> {

    /**
     * The context and mailbox context are not kept; only the attachment list becomes the params.
     */
    public CalcImageAttachSizes(Context context, MailboxContext mailboxContext, ArrayList<MailAttacheEntry> attaches) {
        super(attaches);
    }

    @Override
    protected AttachScalesData onExecute(CommandContext context) {
        long imagesSize = 0;
        long otherSize = 0;
        for (MailAttacheEntry entry : getParams()) {
            if (isCancelled()) {
                // A cancelled run returns null rather than partial totals.
                return null;
            }
            // A size of zero or less falls back to the file's length, which is 0 for a missing
            // file; for example, size 0 with a 2048-byte file adds 2048.
            long size = entry.getSize() > 0 ? entry.getSize() : new File(entry.getPath()).length();
            if (isImage(entry.getPath())) {
                imagesSize += size;
            } else {
                otherSize += size;
            }
        }
        return new AttachScalesData(imagesSize, otherSize);
    }

    private static boolean isImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated; a file that does not decode as
        // an image fails the positive-size test.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Bytes of the attached images and of the other attached files.
     */
    public static class AttachScalesData {
        private final long imagesSize;
        private final long otherSize;

        public AttachScalesData(long imagesSize, long otherSize) {
            this.imagesSize = imagesSize;
            this.otherSize = otherSize;
        }

        public long getImagesSize() {
            return imagesSize;
        }

        public long getOtherSize() {
            return otherSize;
        }
    }
}
