/*
 * Presenter-side event that drives a data source and routes its updates to a listener built for
 * the mailbox presenter. access() creates the use case from the data manager and observes it with
 * this event. Attaching registers a new listener with the call handler factory and observes any
 * existing use case again, while detaching releases it. The same log instance is passed to every
 * factory call, and subclasses supply only the use case and the listener.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.cache.DataSource2;
import ru.pelraro.logic.callhandler.CallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.MailCloudInfoOwner;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.util.log.Log;

public abstract class BasePresenterUseCaseEvent<L, U extends DataSource2<L>>
        extends BasePresenterEvent<MailCloudInfoOwner.MailboxView, NavDrawerDataSourceProvider, MailCloudInfoOwner, L> {

    private static final long serialVersionUID = 6782936204837316901L;

    private final transient Log log = Log.getLog(this);
    /**
     * Transient fields are left out when the event is serialized.
     */
    private final transient CallHandlerFactory<L> callHandlerFactory;
    @Nullable
    private transient U useCase;

    protected BasePresenterUseCaseEvent(MailCloudInfoOwner mailCloudInfoOwner,
                                        CallHandlerFactory<L> callHandlerFactory) {
        super(mailCloudInfoOwner);
        this.callHandlerFactory = callHandlerFactory;
    }

    @Override
    @NonNull
    protected L getCallHandler(@NonNull MailCloudInfoOwner owner) {
        return callHandlerFactory.createHandler(log, createListener(owner));
    }

    @Override
    public void access(AccessCallBackHolder callback) throws AccessibilityException {
        // A repeated access releases the previous use case and detaches its handler before the new
        // one is made, so only one use case is observed by this event at a time.
        if (useCase != null) {
            useCase.release();
            callHandlerFactory.detachHandler(log);
        }
        // getDataManagerOrThrow throws when there is no owner, so no new use case is created then.
        useCase = createUseCase(callback, getDataManagerOrThrow());
        useCase.observe(this);
    }

    protected abstract L createListener(@NonNull MailCloudInfoOwner owner);

    protected abstract U createUseCase(AccessCallBackHolder callback, DataManager dataManager);

    @Override
    protected void onAttached(MailCloudInfoOwner owner) {
        // The listener is built for the owner just resolved; a use case kept from before a detach
        // is observed again.
        callHandlerFactory.attachHandler(log, createListener(owner));
        if (useCase != null) {
            useCase.observe(this);
        }
    }

    @Override
    public void onDetach() {
        if (useCase != null) {
            // The reference survives the release, which lets a later attach observe it again.
            useCase.release();
        }
        super.onDetach();
    }

    @Override
    public void onAccessed() {
        // Marks the access as successful, then dispatches this event through the owner's provider;
        // without an owner nothing is dispatched.
        setErrorState(AccessStateVisitorAcceptor.ErrorState.OK);
        MailCloudInfoOwner owner = getOwner();
        if (owner != null) {
            owner.getPresenterProvider().dispatchEvent(this);
        }
    }

    @Override
    public boolean onCancelled() {
        MailCloudInfoOwner owner = getOwner();
        // Reports cancellation only when an owner exists and itself reports being cancelled.
        return owner != null && owner.isCancelled();
    }

    @Nullable
    protected CommonDataManager getDataManager() {
        MailCloudInfoOwner owner = getOwner();
        if (owner != null) {
            return owner.getPresenterProvider().getDataManager();
        }
        return null;
    }

    @NonNull
    public CommonDataManager getDataManagerOrThrow() {
        CommonDataManager dataManager = getDataManager();
        if (dataManager == null) {
            // The parent builds the exception, labelled with this method's name.
            throw createAccessNullPointerException("getDataManagerOrThrow()");
        }
        return dataManager;
    }

}
