/*
 * Mail command that decodes an image file into a bitmap bounded by a square size, runs on the file
 * I/O executor, and wraps the result, which may be null, in a BitmapResult. The size and path come
 * from the command parameters, and a memory error during decoding is rethrown with collected
 * memory information.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import ru.pelraro.imageloader.BitmapDecoder;
import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.bitmapfun.upgrade.MemoryInfoCollector;

class BitmapLoadCommand extends MailCommand {

    private final Context context;

    public static class BitmapParams {
        /**
         * Passed to the decoder as both the width and the height bound.
         */
        private final int size;

        private final String path;

        public BitmapParams(int size, String path) {
            this.size = size;
            this.path = path;
        }
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return loadBitmap(context);
    }

    public BitmapLoadCommand(Context context, BitmapParams params) {
        super(params);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Sends the decoding to the executor registered under the FILE_IO name.
        return context.getExecutor("FILE_IO");
    }

    protected BitmapResult loadBitmap(CommandContext commandContext) {
        Bitmap bitmap = null;
        // With no path, nothing is decoded and the result holds a null bitmap.
        if (((BitmapParams) getParams()).path != null) {
            try {
                bitmap = BitmapDecoder.decodeFile(((BitmapParams) getParams()).path,
                        ((BitmapParams) getParams()).size, ((BitmapParams) getParams()).size);
            } catch (DecodeBitmapFileMemoryError.HolderException e) {
                // Builds the thrown error from the holder together with current memory information
                // taken from the context.
                throw e.getBuilder().build(MemoryInfoCollector.collect(context));
            }
        }
        return new BitmapResult(bitmap);
    }

    public static class BitmapResult {
        private final Bitmap bitmap;

        public BitmapResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
