package ru.pelraro.logic.content;

import android.support.v4.app.Fragment;

/**
 * Access event of a fragment that runs its access-checked work while the fragment is attached.
 */
public abstract class FragmentAccessEvent<T extends Fragment & Attachable, C> extends FragmentAccessEventBase<T, C> {

    private static final long serialVersionUID = 8130477162447040851L;

    protected FragmentAccessEvent(T owner) {
        super(owner);
    }
}
