/*
 * Options for building a send notification, made through a builder. Only the draft flag is held,
 * and NotificationType.build uses it to choose the draft title.
 */
package ru.pelraro.logic.sendmessage;

/**
 * How a send notification is shown: a draft's notification tells of saving, not sending.
 */
public class NotificationOptions {

    /**
     * Built once with the builder's default, so defaults() returns one shared instance whose draft
     * flag is false.
     */
    private static final NotificationOptions DEFAULTS = builder().build();

    private final boolean draft;

    private NotificationOptions(boolean draft) {
        this.draft = draft;
    }

    public static NotificationOptions defaults() {
        return DEFAULTS;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isDraft() {
        return draft;
    }

    public static class Builder {
        private boolean draft;

        public Builder setDraft(boolean draft) {
            this.draft = draft;
            return this;
        }

        /**
         * Each call makes a new options object, so the builder can be reused.
         */
        public NotificationOptions build() {
            return new NotificationOptions(draft);
        }
    }
}
