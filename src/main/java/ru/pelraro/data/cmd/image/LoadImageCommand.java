/*
 * Downloads a URL into a cache file on the NETWORK executor. The data streams into a sibling .part
 * file, which is renamed onto the target once the download is complete. Params come from
 * Params.Builder, which derives the file name from the URL's hash code and an optional extension.
 * The result is OK with the file, ERROR with a message when reading, writing or renaming fails, or
 * CANCELLED when cancellation is noticed between buffers.
 */
package ru.pelraro.data.cmd.image;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.StorageDirs;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads an image to the file its params name. The result is {@link CommandStatus.OK} with the
 * file, or {@link CommandStatus.ERROR} with the reason; a file is only there when complete.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadImageCommand")
public class LoadImageCommand extends MailCommand<LoadImageCommand.Params, CommandStatus<?>> {

    private static final Log log = Log.getLog(LoadImageCommand.class);

    /**
     * Only the params are kept; the context argument is not stored.
     */
    public LoadImageCommand(Context context, Params params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("NETWORK");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        File file = getParams().getFile();
        // For a target image_ff.png the download goes to image_ff.png.part beside it, so the
        // target only appears once renamed.
        File partial = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(getParams().getUrl()).openStream();
             OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                // Cancellation is checked once per buffer read, so a stalled read delays it until
                // data or an error arrives.
                if (isCancelled()) {
                    // Returning from inside the try still closes both streams through
                    // try-with-resources.
                    return new CommandStatus.CANCELLED<>();
                }
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            log.e("Unable to load image " + getParams().getUrl(), e);
            // A failed download removes its partial file.
            partial.delete();
            return new CommandStatus.ERROR<>(e.getMessage());
        }
        // The rename happens only after the try block has closed the output stream, so all written
        // bytes are in the file.
        if (!partial.renameTo(file)) {
            partial.delete();
            return new CommandStatus.ERROR<>("Unable to write " + file);
        }
        return new CommandStatus.OK<>(file);
    }

    public static class Params {
        private final String url;
        private final File file;

        /**
         * Private, so Params can only be built through Builder.
         */
        private Params(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public String getUrl() {
            return url;
        }

        public File getFile() {
            return file;
        }

        /**
         * Names the file the image goes to: in the app's cache directory, after the url, with the
         * extension given.
         */
        public static class Builder {
            private final String url;
            private String extension;

            public Builder(String url) {
                this.url = url;
            }

            public Builder withExtension(String extension) {
                this.extension = extension;
                return this;
            }

            public Params build(Context context) {
                // The hash is written in hex: a URL whose hashCode is 255 with extension png gives
                // image_ff.png, and with a null or empty extension just image_ff. A negative hash
                // gives eight hex digits, for example -1 gives ffffffff.
                String name = "image_" + Integer.toHexString(url.hashCode())
                        + (extension == null || extension.isEmpty() ? "" : "." + extension);
                // The file goes in the cache directory that StorageDirs gives for this context.
                return new Params(url, new File(StorageDirs.from(context).getCacheDir(), name));
            }
        }
    }
}
