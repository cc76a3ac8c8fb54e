package me.leolin.shortcutbadger;

import android.content.Context;

/**
 * Stands in for ShortcutBadger's entry class under the name a release build gives it; hands on to
 * the published ShortcutBadger. Badges are set only while enabled; the last count is kept.
 */
public final class a_2 {

    private static volatile boolean enabled;
    private static volatile int count;

    private a_2() {
    }

    /**
     * Enables or disables the badge on the launcher icon.
     */
    public static void a(boolean badgeEnabled) {
        enabled = badgeEnabled;
    }

    /**
     * @return whether the launcher shows badges
     */
    public static boolean a(Context context) throws ShortcutBadgeException {
        return ShortcutBadger.isBadgeCounterSupported(context);
    }

    /**
     * The last count set.
     */
    public static int count() {
        return count;
    }

    /**
     * Shows {@code badgeCount} on the launcher icon (0 removes the badge).
     */
    public static void a(Context context, int badgeCount) throws ShortcutBadgeException {
        count = badgeCount;
        if (enabled) {
            ShortcutBadger.applyCountOrThrow(context, badgeCount);
        }
    }
}
