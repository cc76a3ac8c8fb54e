/*
 * Base fragment that runs access events through an executor taken from its hosting mail activity
 * and tracks them in a detachable watcher, so they can be detached, saved and restored along with
 * the fragment's lifecycle. On attach, and again on activity creation if still missing, it
 * resolves the executor and result receiver from the activity. On save it writes the watcher's
 * entries into the bundle, and on destroy it detaches them. Events either go through
 * runAccessEvent, which registers and then executes, or through startAccessEvent, which reuses a
 * restored event or converts and executes a new one. Errors are shown as a network error or an
 * operation failure, depending on connectivity.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Converter;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.DetachableWatcher;
import ru.pelraro.logic.content.Recoverable;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.utils.AccessCallback;
import ru.pelraro.utils.ActivityUtils;
import ru.pelraro.utils.NetworkUtils2;

@LogConfig(logLevel = Level.D, logTag = "AbstractAccessFragment")
public abstract class AbstractAccessFragment extends BaseFragment implements AccessStateVisitorAcceptor,
        Attachable, MailboxAware {

    private static final Log LOG = Log.getLog(AbstractAccessFragment.class);

    /**
     * Resolved from the hosting activity in onAttach; onDetach keeps it set, unlike the result
     * receiver.
     */
    private AccessExecutor accessController;
    /**
     * Cleared in onDetach, so getResultReceiver returns null while the fragment is detached.
     */
    private ResultReceiverDialog.ResultReceiver resultReceiver;

    /**
     * Holds the registered detachables and events; its entries are written to the bundle in
     * onSaveInstanceState and read back through watchDetachable or restoreOrCreate.
     */
    private final DetachableWatcher<Attachable> detachableWatcher = new DetachableWatcher<Attachable>();

    /**
     * Gains one entry per lifecycle callback and is never trimmed; toString prints it to show the
     * sequence of callbacks.
     */
    private List<String> lifecycleLog = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleLog.add("onCreate");
        // Runs after super.onCreate; it is skipped when no activity is attached.
        observeIntent();
    }

    protected void watchDetachable(Attachable detachable, Bundle savedInstanceState) {
        // Lets subclasses hand a target and a saved bundle to the watcher so it can restore the
        // entries kept for that target.
        detachableWatcher.restore(detachable, savedInstanceState);
    }

    /**
     * Registers the intent of the hosting activity with the watcher.
     */
    protected void observeIntent() {
        if (getActivity() != null) {
            detachableWatcher.watchIntent(getActivity().getIntent(), createAccessBuilder());
        }
    }

    @NonNull
    public AccessBuilder createAccessBuilder() {
        return new AccessBuilder.Default<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleLog.add("onAttach to " + activity);
        LOG.d("onAttach " + this);
        // Both lookups cast the activity to BaseMailActivity through ActivityUtils.cast.
        accessController = findAccessController(activity);
        resultReceiver = findResultReceiver(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Second chance: if onAttach left the executor null, it is looked up again from the
        // now-created activity.
        if (accessController == null) {
            accessController = findAccessController(getActivity());
        }

        if (resultReceiver == null) {
            resultReceiver = findResultReceiver(getActivity());
        }

    }

    protected ResultReceiverDialog.ResultReceiver findResultReceiver(Activity activity) {
        // By default the mail activity itself acts as the result receiver; subclasses can override
        // this to supply another.
        return findMailActivity(activity);
    }

    protected AccessExecutor findAccessController(Activity activity) {
        return findMailActivity(activity).provideAccessExecutor();
    }

    private BaseMailActivity findMailActivity(Activity activity) {
        return ActivityUtils.cast(activity, BaseMailActivity.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lifecycleLog.add("onDetach from " + getActivity());
        LOG.d("onDetach " + this);
        // Only the result receiver is dropped; the access executor stays set until the next attach
        // replaces it.
        resultReceiver = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleLog.add("onDestroy");
        LOG.d("onDestroy " + this);
        // Detaches the watched entries but leaves them registered, unlike detachAll, which also
        // clears them.
        detachableWatcher.detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleLog.add("onSaveInstanceState");
        detachableWatcher.save(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleLog.add("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleLog.add("onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleLog.add("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleLog.add("onPause");
    }

    /**
     * Registers the event with the given detach option and executes it; ignored while detached from the activity.
     */
    public final void runAccessEvent(BaseAccessEvent event, SingleDetach singleDetach) {
        // Without an activity the event is only logged as a warning and is neither registered nor
        // executed.
        if (getActivity() == null) {
            LOG.w("Event '" + event + "' tries to be executed while fragment '" + this + "' is detached from activity");
        } else {
            LOG.d("access event = " + event);
            // The event is registered before it is executed, so the watcher already tracks it when
            // execution starts; the event's own recoverable setting is passed along.
            detachableWatcher.register(event, singleDetach, event.isRecoverable());
            getAccessController().execute(event, event);
        }
    }

    /**
     * Restores the event through the watcher or creates and executes a new one.
     */
    public <T extends Attachable, C, E extends BaseAccessEvent<T, C>, F, P extends Serializable> E startAccessEvent(
            final T target, Class<F> restoreSource, P param, final Converter<T, P, E> converter) {

        // The watcher either returns an event restored for this target and restore source, or
        // calls the callback with param; only in the second case is a new event converted and
        // executed. The cast to E is unchecked.
        E event = (E) detachableWatcher.restoreOrCreate(target, restoreSource, param, new AccessCallback<P, Detachable<T>>() {
            @Override
            public Detachable<T> call(P eventParams) {
                E event = converter.convert(target, eventParams);
                getAccessController().execute(event, event);
                return event;
            }
        });

        return event;
    }


    /**
     * Executes the event without registering it with the watcher.
     */
    @Override
    public void dispatchEvent(BaseAccessEvent event) {
        // Unlike executeEvent, this registers nothing and does not check for an attached activity,
        // so the watcher cannot detach, save or restore the event.
        getAccessController().execute(event, event);
    }


    @Override
    public final void executeEvent(BaseAccessEvent event) {
        // Uses SingleDetach.False as the detach option, and like runAccessEvent it does nothing
        // while the fragment is detached.
        runAccessEvent(event, new SingleDetach.False());
    }

    @Deprecated
    public void unregisterDetachable(Detachable detachable) {
        detachableWatcher.remove(detachable);
    }

    @Override
    public void registerDetachable(Detachable detachable) {
        // Adds without a duplicate check, unlike registerEvent.
        detachableWatcher.add(detachable);
    }

    @Override
    public void registerEvent(Detachable event) {
        if (!detachableWatcher.contains(event)) {
            detachableWatcher.add(event);
        }
    }

    public void registerDetachableWithDetach(Detachable detachable, SingleDetach singleDetach) {
        // Always registered as recoverable, whatever the detachable itself reports.
        detachableWatcher.register(detachable, singleDetach, new Recoverable.True());
    }

    public void cancelDetachable(Detachable detachable) {
        detachableWatcher.cancel(detachable);
    }

    public void detachAll() {
        // Every entry is detached first, and then the watcher forgets them all.
        detachableWatcher.detach();
        detachableWatcher.clear();
    }

    private AccessExecutor getAccessController() {
        return accessController;
    }

    protected ResultReceiverDialog.ResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    @Override
    public void acceptVisitor(AccessStateVisitorAcceptor.Visitor visitor) {
        detachableWatcher.acceptVisitor(visitor);
    }

    @Override
    public String toString() {
        // Produces output such as "... Lifecycle_log: {onAttach to ..., onCreate, onStart}", so
        // logs that print the fragment show where it is in its lifecycle.
        return super.toString() + " Lifecycle_log: {" + TextUtils.join(", ", lifecycleLog) + "}";
    }

    @Override
    public AccessListener getCallbackHost() {
        // Casts the hosting activity directly; the result is null while the fragment is detached.
        return (AccessListener)getActivity();
    }

    public void showError(@Nullable ErrorCause cause) {
        // With a network connection the error is reported as an operation failure, otherwise as a
        // lost connection; cause may be null in either case.
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            showOperationFailure(cause);
        } else {
            showNetworkError(cause);
        }
    }

    private void showOperationFailure(@Nullable ErrorCause cause) {
        ErrorReporter2.from(getActivity()).builder().withText(getString(R.string.operation_unsuccess)).cause(cause)
                .operationFailed().show();
    }

    public void showNetworkError(@Nullable ErrorCause cause) {
        ErrorReporter2.from(getActivity()).builder().cause(cause).withText(getString(R.string.mapp_restore_inet))
                .noConnection().show();
    }
}
