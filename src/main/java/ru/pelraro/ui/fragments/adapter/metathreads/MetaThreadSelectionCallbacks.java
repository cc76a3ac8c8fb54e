/*
 * Receives a requested change to a meta thread's selection, with the new state and the cause of
 * the change.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.OnMailItemSelectedListener;

public interface MetaThreadSelectionCallbacks {

    void onMetaThreadSelectionChanged(@NonNull MetaThread metaThread, boolean selected,
                                      OnMailItemSelectedListener.SelectionChangedReason reason);
}
