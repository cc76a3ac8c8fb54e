/*
 * Decides which snackbar is on screen, on top of BaseSnackbarUpdater, treating transient snackbars
 * as interruptions of a permanent one. A transient on screen is tracked in activeSnackbar, a
 * permanent one in pendingSnackbar, and further transients wait in a FIFO queue. show picks a
 * Strategy when something is already showing. showNext clears the finished slot, then shows the
 * next queued transient or, if the queue is empty, brings back the pending permanent.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.LinkedList;

import ru.pelraro.ui.fragments.mailbox.SearchDialogOption;

/**
 * Снекбар может быть выставлен только один.
 * Все остальные сначала ставятся в очередь.
 */
public class SnackbarUpdater extends BaseSnackbarUpdater {

	private SearchDialogOption activeSnackbar;
	/**
	 * FIFO of waiting transients, kept free of duplicates by addToQueue.
	 */
	private LinkedList<SearchDialogOption> queue = new LinkedList<>();
	private SearchDialogOption pendingSnackbar;
	/**
	 * Set while a permanent snackbar is hidden for a transient, so that showNext keeps
	 * pendingSnackbar instead of clearing it.
	 */
	private boolean paused;

	public SnackbarUpdater(ViewGroup snackbarContainer, LayoutInflater inflater, Context context) {
		super(snackbarContainer, inflater, context);
	}

	public SnackbarUpdater(ViewGroup snackbarContainer, LayoutInflater inflater, Context context, @IdRes int textStub) {
		super(snackbarContainer, inflater, context, textStub);
	}

	@Override
	public void show(SearchDialogOption snackbar) {
		if (isShowing()) {
			chooseStrategy(snackbar).handle(this, snackbar);
		} else {
			showNow(snackbar);
		}
	}

	public void dismiss(@NonNull SearchDialogOption snackbar) {
		if (snackbar == activeSnackbar) {
			dismissCurrent();
		} else {
			if (snackbar == pendingSnackbar) {
				// The pending permanent is on screen only when no transient is active. Otherwise
				// it is merely waiting and is simply forgotten.
				if (hasPendingOnly()) {
					dismissCurrent();
				} else {
					pendingSnackbar = null;
				}
			} else {
				queue.remove(snackbar);
			}
		}
	}

	private boolean hasPendingOnly() {
		return activeSnackbar == null && pendingSnackbar != null;
	}

	private boolean hasActive() {
		return activeSnackbar != null;
	}

	public void replace(SearchDialogOption oldSnackbar, SearchDialogOption newSnackbar) {
		if (activeSnackbar == oldSnackbar) {
			removeCurrent();
			activeSnackbar = null;
			showNow(newSnackbar);
		} else if (pendingSnackbar == oldSnackbar) {
			pendingSnackbar = null;
			showNow(newSnackbar);
		} else {
			queue.remove(oldSnackbar);
			show(newSnackbar);
		}
	}

	private void pauseForPermanent() {
		paused = true;
		dismissCurrent();
	}

	/**
	 * With a permanent P showing and no transient active, an incoming transient T gets
	 * PAUSE_PERMANENT_START_TRANSIENT. A permanent that arrives while a transient shows waits as
	 * pending. A permanent that arrives over another permanent is dropped.
	 */
	private Strategy chooseStrategy(SearchDialogOption snackbar) {
		boolean isTransient = snackbar.isTransient();
		boolean isActive = hasActive();
		if (isTransient && isActive) {
			return Strategy.ADD_TO_QUEUE;
		} else if (isTransient) {
			return Strategy.PAUSE_PERMANENT_START_TRANSIENT;
		} else if (isActive) {
			return Strategy.WAIT_END_OF_TRANSIENTS;
		} else {
			return Strategy.REJECT_STRATEGY;
		}
	}

	private void showNow(SearchDialogOption snackbar) {
		storeCurrent(snackbar);
		super.show(snackbar);
	}

	private void storeCurrent(SearchDialogOption snackbar) {
		if (snackbar.isTransient()) {
			activeSnackbar = snackbar;
		} else {
			pendingSnackbar = snackbar;
		}
	}

	@Override
	public void showNext() {
		super.showNext();
		if (activeSnackbar != null) {
			activeSnackbar = null;
		} else if (!paused) {
			pendingSnackbar = null;
		}
		// Trace: P is showing, T is queued and paused is set. The next showNext keeps P and shows
		// T. The one after that clears T, finds the queue empty, clears paused and shows P again.
		SearchDialogOption next = queue.poll();
		if (next != null) {
			showNow(next);
		} else if (pendingSnackbar != null) {
			paused = false;
			showNow(pendingSnackbar);
		}
	}

	private void addToQueue(SearchDialogOption snackbar) {
		if (!queue.contains(snackbar) && (activeSnackbar == null || !activeSnackbar.equals(snackbar))) {
			queue.add(snackbar);
		}
	}

	private enum Strategy {

		ADD_TO_QUEUE {
			@Override
			public void handle(SnackbarUpdater updater, SearchDialogOption snackbar) {
				updater.addToQueue(snackbar);
			}
		},
		PAUSE_PERMANENT_START_TRANSIENT {
			@Override
			public void handle(SnackbarUpdater updater, SearchDialogOption snackbar) {
				updater.addToQueue(snackbar);
				updater.pauseForPermanent();
			}
		},
		WAIT_END_OF_TRANSIENTS {
			@Override
			public void handle(SnackbarUpdater updater, SearchDialogOption snackbar) {
				if (updater.pendingSnackbar == null) {
					// Only the first permanent waits; later ones are ignored while one is already
					// pending.
					updater.pendingSnackbar = snackbar;
				}
			}
		},
		REJECT_STRATEGY {
			@Override
			public void handle(SnackbarUpdater updater, SearchDialogOption snackbar) {
				//ignore on this stage
			}
		};

		public abstract void handle(SnackbarUpdater updater, SearchDialogOption snackbar);
	}

}
