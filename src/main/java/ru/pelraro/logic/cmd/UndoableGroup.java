package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Several undoable actions taken back as one. The group's listeners hear that its undo is
 * prepared once every action's undo is prepared, and when it is cancelled or run.
 */
public class UndoableGroup implements UndoableAction {

    private final List<UndoableAction> actions = new CopyOnWriteArrayList<>();
    private final List<UndoPreparedListener> listeners = new CopyOnWriteArrayList<>();
    private int prepared;

    /**
     * The undo runs in the context given to {@link #undo}, so the editor's context is not kept.
     */
    public UndoableGroup(Context context) {
    }

    public void add(UndoableAction action) {
        actions.add(action);
        action.addUndoPreparedListener(new MemberListener());
    }

    @Override
    public void addUndoPreparedListener(UndoPreparedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeUndoPreparedListener(UndoPreparedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void undo(Context context) {
        for (UndoableAction action : actions) {
            action.undo(context);
        }
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoRun(context);
        }
    }

    @Override
    public void cancelUndo() {
        for (UndoableAction action : actions) {
            action.cancelUndo();
        }
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoCancelled();
        }
    }

    private synchronized boolean memberPrepared() {
        return ++prepared == actions.size();
    }

    private class MemberListener implements UndoPreparedListener {

        private static final long serialVersionUID = 1L;

        @Override
        public void onUndoPrepared() {
            if (memberPrepared()) {
                for (UndoPreparedListener listener : listeners) {
                    listener.onUndoPrepared();
                }
            }
        }

        @Override
        public void onUndoCancelled() {
        }

        @Override
        public void onUndoRun(@NonNull Context context) {
        }
    }
}
