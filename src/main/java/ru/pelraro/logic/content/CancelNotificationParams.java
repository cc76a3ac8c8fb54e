/*
 * Holds the account login and notification kind that select which notifications to cancel. The
 * constructor is private, so instances come only from Builder, whose setters chain and whose build
 * passes on whatever was set.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.sendmessage.NotificationType;

/**
 * Which notifications to take down: those of one account and one kind.
 */
public class CancelNotificationParams {

    private final String login;
    private final NotificationType type;

    private CancelNotificationParams(String login, NotificationType type) {
        this.login = login;
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLogin() {
        return login;
    }

    public NotificationType getType() {
        return type;
    }

    public static class Builder {

        private String login;
        private NotificationType type;

        public Builder login(String login) {
            this.login = login;
            return this;
        }

        public Builder type(NotificationType type) {
            this.type = type;
            return this;
        }

        /**
         * Fields left unset stay null, since build does no checking. One builder can build several
         * instances with the same values.
         */
        public CancelNotificationParams build() {
            return new CancelNotificationParams(login, type);
        }
    }
}
