package ru.pelraro.util.sound;

import android.media.AudioManager;

/**
 * A sound the application plays on an action: one of the system's sound effects.
 */
public enum Sound {
    SELECTION(AudioManager.FX_KEY_CLICK),
    REMOVE(AudioManager.FX_KEYPRESS_DELETE),
    SPAM(AudioManager.FX_KEYPRESS_INVALID);

    private final int effectType;

    Sound(int effectType) {
        this.effectType = effectType;
    }

    int getEffectType() {
        return effectType;
    }
}
