/*
 * A dialog fragment base that runs access events through the host activity's executor and keeps
 * them in a DetachableWatcher, so they can be saved with the fragment state, restored on
 * recreation, visited and detached. onAttach takes the executor from the activity, which must be a
 * BaseMailActivity, and executeEvent, obtainEvent and dispatchEvent all run through that executor,
 * so they depend on onAttach having run first. The watcher is restored in onCreate, saved in
 * onSaveInstanceState and detached in onDestroy. Subclasses send their results under the code set
 * through setRequestCode.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.Attachable;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Converter;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.DetachableWatcher;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.MailboxAware;
import ru.pelraro.utils.AccessCallback;
import ru.pelraro.utils.ActivityUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractAccessDialogFragment")
public abstract class AbstractAccessDialogFragment extends ResultReceiverDialog implements AccessStateVisitorAcceptor, Attachable, MailboxAware {

	private static final Log LOG = Log.getLog(AbstractAccessDialogFragment.class);
	/**
	 * Holds the events this dialog owns, kept in step with the fragment lifecycle: restored,
	 * saved, then detached at destruction.
	 */
	private final DetachableWatcher<Attachable> detachableWatcher = new DetachableWatcher<>();
	/**
	 * Null until the first onAttach, and onDetach does not clear it.
	 */
	private AccessExecutor accessExecutor;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Restores with this fragment as the target, so events saved by onSaveInstanceState in an
		// earlier instance are back in the watcher after recreation.
		detachableWatcher.restore(this, b);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LOG.d("onAttach " + this);
		accessExecutor = ActivityUtils.cast(activity, BaseMailActivity.class).provideAccessExecutor();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LOG.d("onDetach " + this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.d("onDestroy " + this);
		// Detaching is done here and not in onDetach, so the watcher stays in place while the
		// fragment is only detached.
		detachableWatcher.detach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		detachableWatcher.save(outState);
	}

	@Override
	public final void executeEvent(BaseAccessEvent event) {
		// With no activity the event is only logged: it is neither registered with the watcher nor
		// run.
		if (getActivity() == null) {
			LOG.w("Event '" + event + "' tries to be executed while fragment '" + this + "' is detached from activity");
		} else {
			LOG.d("access event = " + event);
			// Registered before it runs, with the event's own recoverable flag.
			detachableWatcher.register(event, new SingleDetach.False(), event.isRecoverable());
			getAccessExecutor().execute(event, event);
		}
	}

	public <T extends Attachable, C, E extends BaseAccessEvent<T, C>, F, P extends Serializable> E obtainEvent(final T target, Class<F> clsOfFuture,
																									  P param, final Converter<T, P, E> converter) {
		// The callback turns the target and param into a new event and runs it at once;
		// restoreOrCreate decides whether the callback is called at all.
		return (E) detachableWatcher.restoreOrCreate(target, clsOfFuture, param, new AccessCallback<P, Detachable<T>>() {
			@Override
			public Detachable<T> call(P param) {
				BaseAccessEvent<T, C> event = converter.convert(target, param);
				getAccessExecutor().execute(event, event);
				return event;
			}
		});
	}

	@Override
	public void dispatchEvent(BaseAccessEvent event) {
		// Unlike executeEvent, this skips the activity check and does not register the event with
		// the watcher.
		getAccessExecutor().execute(event, event);
	}

	/**
	 * Only adds the detachable to the watcher without executing it.
	 */
	@Override
	@Deprecated
	public void registerDetachable(Detachable detachable) {
		detachableWatcher.add(detachable);
	}

	/**
	 * Removes the detachable from the watcher.
	 */
	public void unregisterDetachable(Detachable detachable) {
		detachableWatcher.remove(detachable);
	}

	@Override
	public void registerEvent(Detachable event) {
		// The contains check means a second registerEvent call for the same event adds nothing;
		// registerDetachable adds without this check.
		if (!detachableWatcher.contains(event)) {
			detachableWatcher.add(event);
		}
	}

	private AccessExecutor getAccessExecutor() {
		return accessExecutor;
	}

	@Override
	public void acceptVisitor(AccessStateVisitorAcceptor.Visitor visitor) {
		detachableWatcher.acceptVisitor(visitor);
	}

	/**
	 * The code the dialog's result goes out under, to its target fragment or else to the host
	 * activity.
	 */
	public void setRequestCode(RequestCode requestCode) {
		// Keeps the current target fragment, which may be null, and replaces only the code, with
		// requestCode.id().
		setTargetFragment(getTargetFragment(), requestCode.id());
	}

	/**
	 * The code of the action the dialog does ({@link EntityAction#getCode}): its result goes out
	 * under it.
	 */
	public void setActionCode(RequestCode actionCode) {
		setRequestCode(actionCode);
	}

	@Override
	public AccessListener getCallbackHost() {
		// The cast requires the host activity to implement AccessListener. When the fragment is
		// detached, getActivity is null and so is the result.
		return (AccessListener) getActivity();
	}
}
