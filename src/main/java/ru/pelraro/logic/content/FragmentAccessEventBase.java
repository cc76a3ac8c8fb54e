package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Access event owned by a fragment. The application context is kept across detaches, so the
 * data manager stays reachable while the fragment is recreated.
 */
public abstract class FragmentAccessEventBase<T extends Fragment & Attachable, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = -6233317916505786241L;

    private transient Context appContext;

    protected FragmentAccessEventBase(T owner) {
        super(owner);
        keepAppContext(owner);
    }

    @Override
    public void onAttach(T owner) {
        super.onAttach(owner);
        keepAppContext(owner);
    }

    @Nullable
    protected ru.pelraro.logic.content.impl.CommonDataManager getDataManager() {
        return appContext == null ? null : ru.pelraro.logic.content.impl.CommonDataManager.from(appContext);
    }

    private void keepAppContext(T owner) {
        if (owner.getContext() != null) {
            appContext = owner.getContext().getApplicationContext();
        }
    }

    @Nullable
    @Override
    public Context getAppContext() {
        return appContext;
    }
}
