package ru.pelraro.config.dto;

/**
 * The kinds of configuration the app merges, each kept in its own file. A lower priority value
 * wins when the kinds are merged: the user's own settings first, then the segment (Omicron)
 * configuration, then the base (RB) one. Only the server kinds are downloadable.
 */
public enum ConfigurationType {
    SETTINGS(0, false, "configuration_settings.json"),
    OMICRON(1, true, "configuration_omicron.json"),
    RB(2, true, "configuration_rb.json");

    private final int priority;
    private final boolean downloadable;
    private final String fileName;

    ConfigurationType(int priority, boolean downloadable, String fileName) {
        this.priority = priority;
        this.downloadable = downloadable;
        this.fileName = fileName;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public String getFileName() {
        return fileName;
    }
}
