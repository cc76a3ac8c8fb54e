package ru.pelraro.data.cmd.server;

import java.util.Collection;

import ru.pelraro.logic.content.AdvertisingContent;

/**
 * The ad contents the ad server gave, with the time they were loaded.
 */
public class AdvertisingResult {

    private final Collection<AdvertisingContent<?>> contents;
    private final long timestamp;

    public AdvertisingResult(Collection<AdvertisingContent<?>> contents, long timestamp) {
        this.contents = contents;
        this.timestamp = timestamp;
    }

    public Collection<AdvertisingContent<?>> getContents() {
        return contents;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
