package ru.pelraro.logic.plates;

/**
 * Records which messages the mute plate was asked for and when the plate was last shown.
 */
public class PlateMuteStore {

    private static final String MUTED_PREFIX = "muted_";
    private static final String LAST_SHOWN = "last_shown";

    private final MemoryStorage storage;

    public PlateMuteStore(MemoryStorage storage) {
        this.storage = storage;
    }

    public void mute(String messageId) {
        storage.put(MUTED_PREFIX + messageId, System.currentTimeMillis());
    }

    public void markShown() {
        storage.put(LAST_SHOWN, System.currentTimeMillis());
    }

    public boolean isMuted(String messageId) {
        return storage.contains(MUTED_PREFIX + messageId);
    }
}
