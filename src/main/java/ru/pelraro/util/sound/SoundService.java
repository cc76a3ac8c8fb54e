package ru.pelraro.util.sound;

import android.content.Context;
import android.media.AudioManager;

import ru.pelraro.utils.Locator;

/**
 * Plays the sounds of the mail actions through the system's sound effects, so they follow the
 * device's sound settings.
 */
public class SoundService {

    private final AudioManager audioManager;

    public SoundService(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundService from(Context context) {
        return Locator.from(context).locate(SoundService.class);
    }

    public void play(Sound sound) {
        if (sound != null) {
            audioManager.playSoundEffect(sound.getEffectType());
        }
    }
}
