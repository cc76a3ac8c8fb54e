package ru.pelraro.ui.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;

/**
 * Told when a meta thread row's quick actions are used.
 */
public interface MetaThreadActionListener {

    void onDeleteClicked(@NonNull MetaThread thread);

    void onMarkReadClicked(@NonNull MetaThread thread);
}
