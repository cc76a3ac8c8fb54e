/*
 * Binds a data source to a fragment owner and to a listener created for that fragment. access()
 * replaces any previous use case and observes the new one with this event; attaching registers a
 * listener for the new fragment with the factory and observes a kept use case again; detaching
 * releases it. handle() gives a receiver a call handler built for the current owner, and onAccess
 * registers the event with the fragment.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ru.pelraro.logic.cache.DataSource2;
import ru.pelraro.logic.callhandler.CallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.mailbox.MailboxAware;
import ru.pelraro.util.log.Log;

public abstract class FragmentUseCaseEvent<F extends Fragment & Attachable & MailboxAware, L, U extends DataSource2<L>>
        extends FragmentAccessEvent<F, L> {

    private static final long serialVersionUID = -424094483113466822L;

    private final transient Log log = Log.getLog(this);
    private final transient CallHandlerFactory<L> callHandlerFactory;
    @Nullable
    private transient U useCase;

    public FragmentUseCaseEvent(F fragment, CallHandlerFactory<L> callHandlerFactory) {
        super(fragment);
        this.callHandlerFactory = callHandlerFactory;
    }

    /**
     * Null before the first access; subclasses use it to drive the loader directly.
     */
    @Nullable
    protected U getUseCase() {
        return useCase;
    }

    @Override
    public void access(AccessCallBackHolder callback) throws AccessibilityException {
        // A repeated access releases the old use case and detaches its handler first, so this
        // event observes only one use case at a time.
        if (useCase != null) {
            useCase.release();
            callHandlerFactory.detachHandler(log);
        }
        useCase = createUseCase(callback, getDataManagerOrThrow());
        useCase.observe(this);
    }

    protected abstract U createUseCase(AccessCallBackHolder callback, DataManager dataManager);

    @Override
    @NonNull
    protected L getCallHandler(@NonNull F fragment) {
        return callHandlerFactory.createHandler(log, createListener(fragment));
    }

    protected abstract L createListener(@NonNull F fragment);

    @Override
    public void onAttach(F fragment) {
        super.onAttach(fragment);
        // Runs after the parent's attach, so the listener is built for the fragment just attached.
        callHandlerFactory.attachHandler(log, createListener(fragment));
        if (useCase != null) {
            useCase.observe(this);
        }
    }

    @Override
    public void onDetach() {
        if (useCase != null) {
            // The reference is kept after release so a later attach can observe it again.
            useCase.release();
        }
        super.onDetach();
    }

    @Override
    public void handle(DataManager.ValueCallback2<L> receiver) {
        F owner = getOwner();
        if (owner != null) {
            // Each call builds a new handler around a new listener; nothing is delivered while no
            // fragment is held.
            receiver.onValue(getCallHandler(owner));
        }
    }

    @Override
    protected void onAccess(@NonNull F owner) {
        // Registration happens on the fragment itself once access goes ahead.
        owner.registerEvent(this);
    }

}
