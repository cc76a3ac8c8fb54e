package ru.pelraro.util.push;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aol.mail.login.app.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The sound of new-mail notifications: one of the app's sounds, a sound file the user picked (kept
 * as a copy in the app's files, at most 1 MB) or none.
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationSound")
public class NotificationSound {

    private static final Log LOG = Log.getLog(NotificationSound.class);

    private static final String SOUND_FILE_NAME = "notification_sound";
    private static final long MAX_SOUND_SIZE = 1024 * 1024;

    public enum Sound {
        CHIME(R.raw.push_chime),
        FILE(0),
        EMPTY(0);

        private final int rawId;

        Sound(int rawId) {
            this.rawId = rawId;
        }

        /**
         * The app's sound resource; 0 for a file and for none.
         */
        public int getRawId() {
            return rawId;
        }
    }

    public boolean verifySoundFile(File file) {
        return file.isFile() && file.canRead();
    }

    public boolean verifySoundSize(File file) {
        return file.length() <= MAX_SOUND_SIZE;
    }

    public boolean verifyCanBePlayed(Context context, File file) {
        MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(file));
        if (player == null) {
            return false;
        }
        player.release();
        return true;
    }

    /**
     * Keeps a copy of the file as the sound file; false when it could not be copied.
     */
    public boolean setSoundFile(Context context, File file) {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(getSoundFile(context))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            LOG.e("Unable to keep the sound file " + file, e);
            return false;
        }
    }

    public Sound getDefaultSound(Context context) {
        return Sound.CHIME;
    }

    /**
     * Where the sound plays from; null for none.
     */
    public Uri getSoundUri(Context context, Sound sound) {
        switch (sound) {
            case FILE:
                return Uri.fromFile(getSoundFile(context));
            case EMPTY:
                return null;
            default:
                return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(context.getPackageName()).appendPath(String.valueOf(sound.getRawId())).build();
        }
    }

    private static File getSoundFile(Context context) {
        return new File(context.getFilesDir(), SOUND_FILE_NAME);
    }
}
