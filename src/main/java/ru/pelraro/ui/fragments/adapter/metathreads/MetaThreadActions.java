package ru.pelraro.ui.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;

/**
 * What the quick actions of an open meta thread do.
 */
public interface MetaThreadActions {

    void onShow(@NonNull MetaThread thread);

    void onDelete(@NonNull MetaThread thread);

    void onMarkRead(@NonNull MetaThread thread);

    void onOpenFolder(@NonNull MetaThread thread);

    void onClose(@NonNull MetaThread thread);
}
