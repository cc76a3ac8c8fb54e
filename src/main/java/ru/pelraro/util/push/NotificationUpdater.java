/*
 * Holds two enums with one constant each; every constant carries the string that names it in the
 * configuration, read back through getConfigurationName.
 */
package ru.pelraro.util.push;

/**
 * Kinds and actions of push notifications, under the names the configuration's push rules use.
 */
public class NotificationUpdater {

    public enum PushMessageType {
        SINGLE_MESSAGE("single_message");

        /**
         * Set once by the constructor, so a constant's configuration name cannot change.
         */
        private final String configurationName;

        PushMessageType(String configurationName) {
            this.configurationName = configurationName;
        }

        public String getConfigurationName() {
            return configurationName;
        }
    }

    public enum PushAction {
        REPLY("reply");

        private final String configurationName;

        PushAction(String configurationName) {
            this.configurationName = configurationName;
        }

        public String getConfigurationName() {
            return configurationName;
        }
    }
}
