package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.OperationRegistry;
import ru.pelraro.util.sound.Sound;

/**
 * The event of an undoable dialog: it builds the undoable action through the editor, hands it to
 * the dialog with the message and sound of its undo, and when the action completes ends the
 * dialog with its result.
 */
public abstract class UndoableDialogAccessEvent<T extends UndoableDialogFragment>
        extends FragmentAccessEvent<T, DataManager.CompletedCallback> implements DataManager.UndoableCallback {

    private static final long serialVersionUID = -1468112533862385315L;

    private final String undoMessage;
    private final Sound sound;
    private final UndoPreparedListener undoListener;
    private transient UndoableAction undoableAction;

    protected UndoableDialogAccessEvent(T owner, String undoMessage, UndoPreparedListener undoListener) {
        this(owner, undoMessage, null, undoListener);
    }

    protected UndoableDialogAccessEvent(T owner, String undoMessage, Sound sound, UndoPreparedListener undoListener) {
        super(owner);
        this.undoMessage = undoMessage;
        this.sound = sound;
        this.undoListener = undoListener;
    }

    /**
     * Builds and starts the action through the editor.
     */
    abstract UndoableAction getUndoableAction(AccessCallBackHolder holder) throws AccessibilityException;

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        undoableAction = getUndoableAction(holder);
        getOwnerOrThrow().onUndoAction(undoableAction, undoMessage, sound);
    }

    public UndoableAction getUndoableAction() {
        return undoableAction;
    }

    public String getUndoMessage() {
        return undoMessage;
    }

    /**
     * The listeners told when the undo is ready: the one the dialog was given, if any.
     */
    protected List<UndoPreparedListener> getUndoListeners() {
        List<UndoPreparedListener> listeners = new ArrayList<>();
        if (undoListener != null) {
            listeners.add(undoListener);
        }
        return listeners;
    }

    /**
     * The factory, and the action's undo: the receiver reaches this event by the id under
     * "extra_undo" (OperationRegistry).
     */
    protected Intent getResultIntent() {
        Intent intent = new Intent().putExtra("editor_factory", getOwnerOrThrow().getEditorFactory());
        if (undoableAction != null) {
            intent.putExtra("extra_undo", String.valueOf(OperationRegistry.from(getAppContextOrThrow()).register(this)));
        }
        return intent;
    }

    /**
     * The action is done: the dialog ends with OK and the result intent.
     */
    protected void onComplete(@NonNull T owner) {
        owner.setResult(Activity.RESULT_OK, getResultIntent());
    }

    @NonNull
    @Override
    protected DataManager.CompletedCallback getCallHandler(@NonNull final T owner) {
        return new DataManager.CompletedCallback() {
            @Override
            public void onCompleted() {
                onComplete(owner);
                onEventComplete();
            }
        };
    }
}
