package ru.pelraro.logic.content;

/**
 * Whether a watched detachable is saved with its owner's state and restored with it.
 */
public interface Recoverable {

    boolean isRecoverable();

    class True implements Recoverable {
        @Override
        public boolean isRecoverable() {
            return true;
        }
    }
}
