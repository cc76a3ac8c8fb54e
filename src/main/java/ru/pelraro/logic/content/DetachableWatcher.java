package ru.pelraro.logic.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.ui.fragments.mailbox.AccessBuilder;
import ru.pelraro.utils.AccessCallback;

/**
 * Keeps the detachables (access events) of an owner. Recoverable ones are saved into the owner's
 * state and attached to it again when it is restored; all are detached when the owner goes away.
 */
@LogConfig(logLevel = Level.D, logTag = "DetachableWatcher")
public class DetachableWatcher<T extends Attachable> {

    private static final Log LOG = Log.getLog(DetachableWatcher.class);
    private static final String KEY_DETACHABLES = "detachable_watcher_detachables";

    private final List<Entry> entries = new ArrayList<>();

    /**
     * Watches the detachables saved in the state again. They are attached when the owner asks for
     * them (restoreOrCreate), once it can show what they deliver, not here: the owner restores
     * them while it is being created, before its views are made.
     */
    @SuppressWarnings("unchecked")
    public void restore(T owner, @Nullable Bundle savedState) {
        if (savedState == null || !(savedState.getSerializable(KEY_DETACHABLES) instanceof ArrayList)) {
            return;
        }
        for (Object saved : (ArrayList<Object>) savedState.getSerializable(KEY_DETACHABLES)) {
            Detachable<T> detachable = (Detachable<T>) saved;
            LOG.d("restored " + detachable + " for " + owner);
            register(detachable, new SingleDetach.False(), new Recoverable.True());
        }
    }

    /**
     * Watches the detachable the intent asks for, if any.
     */
    public void watchIntent(Intent intent, AccessBuilder builder) {
        Detachable detachable = builder.build(intent);
        if (detachable != null) {
            add(detachable);
        }
    }

    public void save(Bundle outState) {
        ArrayList<Serializable> saved = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.recoverable.isRecoverable() && entry.detachable instanceof Serializable) {
                saved.add((Serializable) entry.detachable);
            }
        }
        outState.putSerializable(KEY_DETACHABLES, saved);
    }

    /**
     * Returns the watched detachable of the given class attached to the target, or creates one
     * through the callback and watches it.
     */
    @SuppressWarnings("unchecked")
    public <A extends T, F, P extends Serializable> Detachable<A> restoreOrCreate(A target, Class<F> restoreSource,
            P param, AccessCallback<P, Detachable<A>> create) {
        for (Entry entry : entries) {
            if (restoreSource.isInstance(entry.detachable)) {
                Detachable<A> restored = (Detachable<A>) entry.detachable;
                restored.onAttach(target);
                return restored;
            }
        }
        Detachable<A> created = create.call(param);
        register(created, new SingleDetach.False(), new Recoverable.True());
        return created;
    }

    public void register(Detachable detachable, SingleDetach singleDetach, Recoverable recoverable) {
        entries.add(new Entry(detachable, singleDetach, recoverable));
    }

    /**
     * Watches the detachable; it is not saved with the owner's state.
     */
    public void add(Detachable detachable) {
        register(detachable, new SingleDetach.False(), new Recoverable() {
            @Override
            public boolean isRecoverable() {
                return false;
            }
        });
    }

    public boolean contains(Detachable detachable) {
        for (Entry entry : entries) {
            if (entry.detachable == detachable) {
                return true;
            }
        }
        return false;
    }

    public void remove(Detachable detachable) {
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            if (it.next().detachable == detachable) {
                it.remove();
            }
        }
    }

    /**
     * Detaches the detachable and stops watching it.
     */
    public void cancel(Detachable detachable) {
        detachable.onDetach();
        remove(detachable);
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Detaches every watched detachable; those watched for a single detach are dropped.
     */
    public void detach() {
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            entry.detachable.onDetach();
            if (entry.singleDetach.isSingleDetach()) {
                it.remove();
            }
        }
    }

    public void acceptVisitor(AccessStateVisitorAcceptor.Visitor visitor) {
        for (Entry entry : entries) {
            visitor.visit(entry.detachable);
        }
    }

    private static class Entry {
        final Detachable detachable;
        final SingleDetach singleDetach;
        final Recoverable recoverable;

        Entry(Detachable detachable, SingleDetach singleDetach, Recoverable recoverable) {
            this.detachable = detachable;
            this.singleDetach = singleDetach;
            this.recoverable = recoverable;
        }
    }
}
