package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.Detachable;

/**
 * Builds the detachable an intent asks for.
 */
public interface AccessBuilder<T> {

    /**
     * @return the detachable the intent asks for, or null when it asks for none
     */
    @Nullable
    Detachable<T> build(Intent intent);

    /**
     * Builds nothing: a plain intent asks for no detachable.
     */
    class Default<T> implements AccessBuilder<T> {
        @Nullable
        @Override
        public Detachable<T> build(Intent intent) {
            return null;
        }
    }
}
