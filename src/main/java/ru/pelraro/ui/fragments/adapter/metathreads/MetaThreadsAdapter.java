package ru.pelraro.ui.fragments.adapter.metathreads;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;

/**
 * Hands a meta thread row's quick actions to the list's meta thread actions: the delete and read
 * buttons as they are tapped.
 */
public class MetaThreadsAdapter implements MetaThreadActionListener {

    private final Context context;
    private final MetaThreadActions actions;

    public MetaThreadsAdapter(Context context, MetaThreadActions actions) {
        this.context = context;
        this.actions = actions;
    }

    @Override
    public void onDeleteClicked(@NonNull MetaThread thread) {
        actions.onDelete(thread);
        actions.onClose(thread);
    }

    @Override
    public void onMarkReadClicked(@NonNull MetaThread thread) {
        actions.onMarkRead(thread);
        actions.onClose(thread);
    }

    public MetaThreadActions getActions() {
        return actions;
    }
}
