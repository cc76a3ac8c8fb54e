package ru.pelraro.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The image loader of one account, backed by Glide.
 */
@LogConfig(logLevel = Level.D, logTag = "ImageLoader")
public class ImageLoader {

    private static final Log log = Log.getLog(ImageLoader.class);

    private final String login;

    public ImageLoader(String login) {
        this.login = login;
    }

    /**
     * A command that drops the cached images. Glide keeps one cache for the app, so the images of
     * every account are dropped; they are loaded again when next shown.
     */
    public MailCommand<String, Void> createClearCommand(Context context) {
        return new ClearCacheCommand(context, login);
    }

    private static class ClearCacheCommand extends MailCommand<String, Void> {
        private final Context context;

        ClearCacheCommand(Context context, String login) {
            super(login);
            this.context = context.getApplicationContext();
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("FILE_IO");
        }

        @Override
        protected Void onExecute(CommandContext commandContext) {
            final Glide glide = Glide.get(context);
            glide.clearDiskCache();
            // The memory cache may be cleared on the main thread only.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    glide.clearMemory();
                }
            });
            log.d("Image cache cleared for " + getParams());
            return null;
        }
    }
}
