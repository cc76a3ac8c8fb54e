package ru.pelraro.logic.content;

/**
 * An owner that access events attach to while it lives (a fragment or a presenter owner).
 */
public interface Attachable {

    /**
     * The listener that resolves access errors of this owner's events (the host activity); null
     * while the owner is detached.
     */
    AccessListener getCallbackHost();
}
