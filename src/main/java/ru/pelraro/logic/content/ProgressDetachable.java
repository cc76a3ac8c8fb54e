package ru.pelraro.logic.content;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.CommandCallback2;

/**
 * Takes a command's progress to a screen on the main thread, while the screen is there: after
 * {@link #onDetach()} the progress is dropped.
 */
public abstract class ProgressDetachable<T, P> implements CommandCallback2<P>, Serializable {

    private static final long serialVersionUID = 1L;

    private transient volatile T target;

    public ProgressDetachable(T target) {
        this.target = target;
    }

    protected T getProgressTarget() {
        return target;
    }

    /**
     * Progress goes on to the new target (the screen made again).
     */
    public void onAttach(T target) {
        this.target = target;
    }

    public void onDetach() {
        target = null;
    }

    @Override
    public void onCallback(final P value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    onProgressUpdate(value);
                }
            }
        });
    }

    protected abstract void onProgressUpdate(P progress);
}
