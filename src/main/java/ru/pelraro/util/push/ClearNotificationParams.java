package ru.pelraro.util.push;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Which new-mail notifications to clear: those of one account, all of them or only those of the
 * given messages.
 */
public class ClearNotificationParams {

    private final String login;
    private final List<String> messageIds;

    private ClearNotificationParams(String login, List<String> messageIds) {
        this.login = login;
        this.messageIds = messageIds;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Empty when all the account's notifications are cleared.
     */
    public List<String> getMessageIds() {
        return messageIds;
    }

    public static class Builder {
        private final String login;
        private final List<String> messageIds = new ArrayList<>();

        public Builder(String login) {
            this.login = login;
        }

        public Builder setMessageIds(String... ids) {
            messageIds.clear();
            messageIds.addAll(Arrays.asList(ids));
            return this;
        }

        public ClearNotificationParams build() {
            return new ClearNotificationParams(login, Collections.unmodifiableList(new ArrayList<>(messageIds)));
        }
    }
}
