package github.ankushsachdeva.emojicon;

/**
 * Stand-in for the emojicon library's emoji class (release-build name {@code v}): one emoji, by
 * its text.
 */
public class v {

    private final String emoji;

    public v(String emoji) {
        this.emoji = emoji;
    }
}
