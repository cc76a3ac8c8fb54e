package ru.pelraro.config;

import java.util.List;

/**
 * Which actions a push notification of one message type offers, as the configuration names them.
 */
public class PushMessageRule {

    private final String messageType;
    private final List<String> actions;

    public PushMessageRule(String messageType, List<String> actions) {
        this.messageType = messageType;
        this.actions = actions;
    }

    public String getMessageType() {
        return messageType;
    }

    public List<String> getActions() {
        return actions;
    }
}
