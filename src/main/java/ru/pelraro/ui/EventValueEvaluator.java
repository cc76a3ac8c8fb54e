package ru.pelraro.ui;

/**
 * Turns a value into an analytics parameter; an event whose value is unknown (null) is skipped.
 */
public class EventValueEvaluator {

    private boolean skip;

    public String evaluate(Object value) {
        skip = value == null;
        return String.valueOf(value);
    }

    public boolean shouldSkip() {
        return skip;
    }
}
