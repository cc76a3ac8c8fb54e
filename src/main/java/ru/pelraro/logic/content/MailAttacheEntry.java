package ru.pelraro.logic.content;

/**
 * A file attached to a mail being written: its path on the device and its size in bytes.
 */
public class MailAttacheEntry {

    private final String path;
    private final long size;

    public MailAttacheEntry(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
