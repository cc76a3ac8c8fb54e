package ru.pelraro.registration;

/**
 * The way a new mailbox was registered, as the analytics of the registration name it.
 */
public enum RegFlowAnalytics {
    PHONE("Phone");

    private final String name;

    RegFlowAnalytics(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
