/*
 * Passes each of the three undo callbacks on to a fixed list of listeners, one after another in
 * the order the given collection iterated. If a listener throws, the exception leaves the loop and
 * the listeners after it are not called.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Hands each undo event on to all the listeners it was made with, in their order.
 */
public class UndoPreparedCompositeListener implements UndoPreparedListener {

    /**
     * Fixed serial version, because the composite travels in dialog arguments as a Serializable;
     * each listener it holds is Serializable through the interface too.
     */
    private static final long serialVersionUID = 1L;

    private final ArrayList<UndoPreparedListener> listeners;

    public UndoPreparedCompositeListener(Collection<? extends UndoPreparedListener> listeners) {
        // Copies the collection, so later adds or removes on the caller's collection do not change
        // who is told.
        this.listeners = new ArrayList<>(listeners);
    }

    @Override
    public void onUndoPrepared() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoPrepared();
        }
    }

    @Override
    public void onUndoCancelled() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoCancelled();
        }
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoRun(context);
        }
    }
}
