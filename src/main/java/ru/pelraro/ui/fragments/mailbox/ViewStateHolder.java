/*
 * Contract for an object that can pause and resume, save its view state, report whether it has
 * one, restore it from a non-null parcelable, and clear it.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcelable;
import android.support.annotation.NonNull;

public interface ViewStateHolder {
    void pause();

    void resume();

    boolean hasState();

    void restoreState(@NonNull Parcelable state);

    void clearState();

    Parcelable saveState();
}
