package ru.pelraro.filemanager.formats;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions of the sound formats the platform's media player plays.
 */
public class AudioFormatChecker {

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "ogg", "oga", "wav", "m4a", "aac", "flac", "amr", "mid", "midi", "3gp"));

    public static boolean isAudioExtension(String extension) {
        return extension != null && AUDIO_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));
    }
}
