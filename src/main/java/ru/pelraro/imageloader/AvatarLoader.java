package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.network.AvatarNetworkConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the avatars of addresses from the avatar host ({@code /avatar?email=<address>}, the
 * picture, or 404 when the address has none) and keeps the loaded ones in memory.
 */
@LogConfig(logLevel = Level.D, logTag = "AvatarLoader")
public class AvatarLoader {

    private static final Log LOG = Log.getLog(AvatarLoader.class);
    private static final int CACHED_AVATARS = 64;

    private final AvatarNetworkConfig networkConfig;
    private final LruCache<String, Bitmap> avatars = new LruCache<>(CACHED_AVATARS);

    AvatarLoader(AvatarNetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    /**
     * The avatar of an account of this app: its login is its address.
     */
    public Request forLogin(String login) {
        return new Request(login);
    }

    public Request forEmail(String email) {
        return new Request(email);
    }

    Bitmap download(String email) throws IOException {
        String url = networkConfig.getUrlBuilder(null).appendPath("avatar")
                .appendQueryParameter("email", email).build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", networkConfig.getUserAgent());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The avatar of one address.
     */
    public class Request {

        private final String email;

        Request(String email) {
            this.email = email;
        }

        /**
         * The loaded avatar, or null while it is not loaded yet (a load is then started, so a
         * later call finds it) or the address has none. The caller draws its own placeholder for
         * the contact's name then.
         */
        public BitmapDrawable getAvatarDrawable(String name, Context context) {
            Bitmap avatar = avatars.get(email);
            if (avatar == null) {
                LOG.d("No avatar loaded for " + name + ", loading");
                build(context).execute(Arbiter.from(context));
                return null;
            }
            return new BitmapDrawable(context.getResources(), avatar);
        }

        /**
         * A command that loads the avatar from the host again and keeps it in place of the
         * loaded one; it drops the loaded one when the address has none now. Its result is the
         * avatar, null when there is none or the load failed.
         */
        public MailCommand<String, Bitmap> build(Context context) {
            return new LoadAvatarCommand(email);
        }

        /**
         * Shows the avatar of the address in the view (the login's own when given the account's
         * name instead, as its own screens do): at once when it is loaded, else once its load is
         * done (if the view still shows that address then).
         */
        public void loadAvatar(final ImageView view, String nameOrAddress, Context context) {
            final String address = nameOrAddress != null && nameOrAddress.contains("@") ? nameOrAddress : email;
            Bitmap avatar = avatars.get(address);
            view.setTag(address);
            if (avatar != null) {
                view.setImageBitmap(avatar);
                return;
            }
            final LoadAvatarCommand command = new LoadAvatarCommand(address);
            command.execute(Arbiter.from(context)).observe(CommandExecutors.mainThread(), new CommandObserver<Bitmap>() {
                @Override
                public void onComplete() {
                    Bitmap loaded = command.getResult();
                    if (loaded != null && address.equals(view.getTag())) {
                        view.setImageBitmap(loaded);
                    }
                }
            });
        }
    }

    private class LoadAvatarCommand extends MailCommand<String, Bitmap> {

        LoadAvatarCommand(String email) {
            super(email);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("NETWORK");
        }

        @Override
        protected Bitmap onExecute(CommandContext context) {
            try {
                Bitmap avatar = download(getParams());
                if (avatar != null) {
                    avatars.put(getParams(), avatar);
                } else {
                    avatars.remove(getParams());
                }
                return avatar;
            } catch (IOException e) {
                LOG.w("Avatar not loaded for " + getParams(), e);
                return null;
            }
        }
    }

    /**
     * Drops the avatars kept in memory; they are loaded again when next shown.
     */
    public void clearCache() {
        avatars.evictAll();
    }

    /**
     * The loader of pictures on the device (by file path).
     */
    public FileLoader getLoader() {
        return new FileLoader();
    }

    /**
     * Decodes a picture file at a size off the main thread and hands it to its target on it.
     */
    public static class FileLoader {

        public void load(final String path, final ImageTarget target, final int width, final int height, Context context) {
            final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = BitmapDecoder.decodeFile(path, width, height);
                        if (bitmap != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    target.onLoaded(bitmap);
                                }
                            });
                        }
                    } catch (DecodeBitmapFileMemoryError.HolderException e) {
                        LOG.e("Cannot decode " + path, e);
                    }
                }
            }).start();
        }
    }
}
