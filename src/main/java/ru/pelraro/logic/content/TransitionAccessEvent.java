/*
 * Fragment-bound access event that registers itself with its owning fragment as a transition event
 * once access succeeds, and unregisters when the event completes. An action given to handleAction
 * runs at once if a fragment is attached. Otherwise the action is kept, serializable along with
 * the event, and runs on the next onAttach.
 */
package ru.pelraro.logic.content;

import android.support.v4.app.Fragment;

import java.io.Serializable;

import ru.pelraro.ui.fragments.mailbox.TransitionEventHost;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "TransitionAccessEvent")
public abstract class TransitionAccessEvent<T extends Fragment & TransitionEventHost & Attachable, I, C> extends FragmentAccessEventBase<T, C> {

	private static final long serialVersionUID = -1851907204883937061L;
	private static final transient Log LOG = Log.getLog(TransitionAccessEvent.class);
	private SerializableRunnable mPendingAction;

	public TransitionAccessEvent(T parent) {
		super(parent);
	}

	@Override
	public void onAccessed() {
		super.onAccessed();
		TransitionEventHost fragment = asHost(getOwner());
		LOG.d("onAccessed this " + this + " fragment is " + fragment);
		if (fragment != null) {
			fragment.registerEvent(this);
		}
	}

	@Override
	public void onEventComplete() {
		TransitionEventHost fragment = asHost(getOwner());
		if (fragment != null) {
			fragment.unregisterDetachable(this);
		}
	}

	private TransitionEventHost asHost(Fragment owner) {
		// A plain cast, relying on the bound on T, which requires the owner to implement
		// TransitionEventHost.
		return (TransitionEventHost) owner;
	}

	@Override
	public void onAttach(T parent) {
		super.onAttach(parent);
		if (getOwner() != null && mPendingAction != null) {
			mPendingAction.run();
			mPendingAction = null;
		}
	}

	protected void handleAction(SerializableRunnable action) {
		// Only one action is held, so a new call before attach replaces an earlier action that has
		// not yet run.
		mPendingAction = action;
		if (getOwner() != null) {
			mPendingAction.run();
			mPendingAction = null;
		}
	}

	public interface SerializableRunnable extends Serializable, Runnable {
	}

	public abstract I getFragmentAsInterface(Fragment owner);
}
