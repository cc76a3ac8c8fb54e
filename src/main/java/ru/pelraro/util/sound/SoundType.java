/*
 * Static accessors hand out the Sound constants, one per mail action, for callers to pass to
 * SoundService.play.
 */
package ru.pelraro.util.sound;

/**
 * The sounds of the mail actions.
 */
public final class SoundType {

    private SoundType() {
    }

    public static Sound selection() {
        return Sound.SELECTION;
    }

    public static Sound remove() {
        return Sound.REMOVE;
    }

    public static Sound spam() {
        return Sound.SPAM;
    }
}
