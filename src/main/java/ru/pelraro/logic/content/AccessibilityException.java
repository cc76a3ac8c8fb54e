package ru.pelraro.logic.content;

/**
 * Thrown by an access check when an action may not run now: no authorized account, a locked folder,
 * a missing permission, a PIN still to enter, or a data manager that is not ready. The access
 * executor turns each kind into the matching {@link AccessListener} call.
 */
public class AccessibilityException extends Exception {

    private static final long serialVersionUID = 2514032715212350271L;

    public AccessibilityException() {
    }

    public AccessibilityException(String message) {
        super(message);
    }
}
