/*
 * Runs one user action through several CommandBuilder editors and collects their undoable actions
 * into one UndoableGroup. Each editor gets this object as its CommandFactory, so every command the
 * editors create comes back through createCommand. createCommand submits the command to the data
 * manager and returns a DataCommand that is filled when the result arrives. Settings such as the
 * access callback, profile or access-check bypass are applied here and then to every editor
 * already added, so addEditor has to come first. When all editors have reported, the undo window
 * is either cancelled or reported and the offline sync is requested; with undo enabled, the sync
 * waits for the undo delay to end.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.SettingsLoadCommand;
import ru.pelraro.data.cmd.database.DatabaseResult;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.DataCommand;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.cmd.UndoableGroup;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.CommandFactory;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One action editor class. Can execute more than one cmd.
 *
 */
@LogConfig(logLevel = Level.D, logTag = "CompositeEditor")
public class CompositeEditor extends UndoableManager implements CommandFactory {

	private static final Log log = Log.getLog(CompositeEditor.class);
	/**
	 * Kept in the order they were added; their number decides when onEditorCompleted treats the
	 * action as finished.
	 */
	private final List<CommandBuilder<?>> editors = new ArrayList<CommandBuilder<?>>();
	@NonNull
	private UndoableGroup undoGroup;
	/**
	 * Counts result callbacks. It is compared with editors.size() to find the last callback.
	 */
	private int completedCount;
	/**
	 * Becomes true at the first OK result and stays true.
	 */
	private boolean anySucceeded;
	@Nullable
	private CancelableCommand cancelCommand;

	/**
	 * Used when undo is disabled, so cancelling has nothing to stop.
	 */
	private static class NoOpCancelable implements CancelableCommand {
		@Override
		public void cancel() {
		}
	}

	private enum CompletionStatus {
		OK, FAILED
	}

	public CompositeEditor(Context context, CommonDataManager dataManager) {
		super(context, dataManager);
		undoGroup = new UndoableGroup(getContext());
		// Registered at construction, so cancelling the undo also cancels the pending delay
		// command.
		undoGroup.addUndoPreparedListener(new UndoGroupListener());
	}

	public void addEditor(@NonNull CommandBuilder<? extends CommandBuilder<?>> editor) {
		// With this as its factory, each command the editor builds is created by createCommand
		// here and shares the same undo delay and completion counting.
		editors.add(editor.withCommandFactory(this));
	}

	@Override
	public UndoableAction withMarkOperation(MarkOperation operation) throws AccessibilityException {
		for (CommandBuilder<?> editor : editors) {
			undoGroup.add(editor.withMarkOperation(operation));
		}
		return undoGroup;
	}

	@Override
	public UndoableAction forFolder(long folderId) throws AccessibilityException {
		// 500002 is the id that FolderBase.isTrash tests and -1 the one isPermamentTrash tests.
		// The check only chooses the analytics event; the move is built the same way for every id.
		if (folderId == 500002L) {
			trackMoveToBin();
		} else if (folderId == -1L) {
			trackDelete();
		}
		for (CommandBuilder<?> editor : editors) {
			undoGroup.add(editor.forFolder(folderId));
		}
		return undoGroup;
	}

	@Override
	public UndoableAction getCommand() throws AccessibilityException {
		trackMarkSpam();
		for (CommandBuilder<?> editor : editors) {
			undoGroup.add(editor.getCommand());
		}
		return undoGroup;
	}

	@Override
	public UndoableAction getPendingCommand() throws AccessibilityException {
		trackMarkNoSpam();
		for (CommandBuilder<?> editor : editors) {
			undoGroup.add(editor.getPendingCommand());
		}
		return undoGroup;
	}

	@Override
	public CompositeEditor execute() throws AccessibilityException {
		trackUnsubscribe();
		for (CommandBuilder<?> editor : editors) {
			// Unlike the other builder calls, execute adds nothing to undoGroup.
			editor.execute();
		}
		return this;
	}

	@Override
	public CompositeEditor withAccessCallBack(AccessCallBackHolder accessCallBackHolder) {
		super.withAccessCallBack(accessCallBackHolder);
		for (CommandBuilder<?> action : editors) {
			action.withAccessCallBack(accessCallBackHolder);
		}
		return this;
	}

	@Override
	public CompositeEditor withUndoListener(UndoPreparedListener action) {
		if (action != null) {
			// The group is registered with the data manager's command factory only when a listener
			// is given.
			getDataManager().getCommandFactory().register(undoGroup);
		}
		return (CompositeEditor) super.withUndoListener(action);
	}

	@Override
	public CompositeEditor withoutPinAccessCheck() {
		super.withoutPinAccessCheck();
		for (CommandBuilder<?> action : editors) {
			action.withoutPinAccessCheck();
		}
		return this;
	}

	@Override
	public CompositeEditor withoutAccessCheck(long folderId) {
		super.withoutAccessCheck(folderId);
		for (CommandBuilder<?> action : editors) {
			action.withoutAccessCheck(folderId);
		}
		return this;
	}

	@Override
	public CompositeEditor withCustomProfile(MailboxProfile profile) {
		super.withCustomProfile(profile);
		for (CommandBuilder<?> action : editors) {
			action.withCustomProfile(profile);
		}
		return this;
	}

	@Override
	public <T> UndoableAction createCommand(MailCommand<?, ?> command, Class<T> expectedResultClazz) {
		@SuppressWarnings("unchecked")
		DataCommand<T> dataCommand = new DataCommand(getContext(), expectedResultClazz);
		// The undo-delay command is created before the command is submitted, so it already exists
		// when any result arrives.
		ensureCancelable();
		getDataManager().submit(command, createCallback(dataCommand));
		return dataCommand;
	}

	private CancelableCommand ensureCancelable() {
		if (cancelCommand == null) {
			if (isUndoEnabled()) {
				// The delay is read from the settings and the command runs at high priority.
				CommandObservable<Boolean> undoTime = new SettingsLoadCommand(BaseSettingsActivity.getUndoDelay(getContext()))
						.execute(Arbiter.from(getContext()), Priority.HIGH);
				// Once the edit can no longer be undone (an undo restores the rows with their
				// change bits), it goes to the server.
				undoTime.observe(CommandExecutors.mainThread(), new CommandObserver<Boolean>() {
					@Override
					public void onComplete() {
						requestOfflineSync();
					}
				});
				cancelCommand = undoTime;
			} else {
				cancelCommand = new NoOpCancelable();
			}
		}
		return cancelCommand;
	}

	/**
	 * The stored change goes to the server with the account's offline sync.
	 */
	private void requestOfflineSync() {
		((DefaultDataManagerImpl) getDataManager()).requestSyncOfflineData(getMailboxContext().getProfile().getLogin(), new Bundle());
	}

	private void onEditorCompleted(CompletionStatus status) {
		// The non-short-circuit OR keeps the flag true once it is set. For example, results
		// FAILED, OK, FAILED give true after the second result.
		anySucceeded = anySucceeded | (status == CompletionStatus.OK);
		completedCount++;
		// This triggers only at the callback that makes the count equal the editor count. For
		// example, with three editors it runs at the third result.
		if (completedCount == editors.size()) {
			if (!anySucceeded) {
				// If every editor failed there is nothing to undo or sync, so the pending
				// undo-delay command is cancelled.
				ensureCancelable().cancel();
			} else {
				notifyUndoPrepared();
				// Without undo there is no delay command to request the sync later, so it is
				// requested here.
				if (!isUndoEnabled()) {
					requestOfflineSync();
				}
			}
			notifyCompleted();
		}
	}

	private void notifyUndoPrepared() {
		final UndoPreparedListener undoPrepared = getUndoListener();
		if (undoPrepared != null) {
			undoPrepared.onUndoPrepared();
		}
	}

	private void notifyCompleted() {
		final DataManager.ResultHandler<DataManager.CompletedCallback> holder = getResultCallback();
		if (holder != null) {
			holder.handle(new DataManager.ValueCallback2<DataManager.CompletedCallback>() {
				@Override
				public void onValue(DataManager.CompletedCallback value) {
					value.onCompleted();
				}
			});
		}
	}

	private class UndoGroupListener implements UndoPreparedListener {

		private static final long serialVersionUID = 4334801952315451904L;

		@Override
		public void onUndoPrepared() {
			log.d("onUndoPrepared");
		}

		@Override
		public void onUndoCancelled() {
			log.d("onUndoCancelled");
			// Cancelling the undo cancels the delay command, and the listener detaches itself so
			// it reacts only once.
			ensureCancelable().cancel();
			undoGroup.removeUndoPreparedListener(this);
		}

		@Override
		public void onUndoRun(@NonNull Context context) {
			log.d("onUndoRun");
			// Passes the undo run on to the caller's listener, if the caller set one.
			if (getUndoListener() != null) {
				getUndoListener().onUndoRun(context);
			}
		}

	}

	private ResultCallback2 createCallback(DataCommand<?> dataCommand) {
		return new ResultCallback2(getAccessCallBackHolder(), getMailboxContext().getProfile(), getDataManager(),
				dataCommand);
	}

	private class ResultCallback2 extends DefaultDataManagerImpl.CheckedAuthCallback {

		private final DataCommand<?> command;

		public ResultCallback2(AccessCallBackHolder accessCallBackHolder, MailboxProfile profile,
		                       CommonDataManager manager, DataCommand<?> command) {
			// The last superclass argument is passed as null; the result is handled in
			// onCommandCompleted below.
			super(accessCallBackHolder, profile, manager, null);
			this.command = command;
		}

		@Override
		public void onCommandCompleted(MailCommand cmd) {
			// Only a CommandStatus.OK result fills the DataCommand, and it is filled before the
			// completion count is updated. Any other status counts as a failure.
			CommandStatus status = (CommandStatus) cmd.getResult();
			if (status instanceof CommandStatus.OK) {
				command.setResult((DatabaseResult) status.getData());
				onEditorCompleted(CompletionStatus.OK);
			} else {
				onEditorCompleted(CompletionStatus.FAILED);
			}
			// The superclass runs after the local handling, so the DataCommand and the counters
			// are already up to date.
			super.onCommandCompleted(cmd);
		}
	}

	@Analytics
	private void trackMarkSpam() {
		Context context = getContext();
		Map<String, String> event = new LinkedHashMap<>();
		// The event is sent only when the context is not an AnalyticsContext, and the event map is
		// always empty.
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).trackEvent("EditorMarkSpam_Action", event);
		}
	}

	@Analytics
	private void trackMarkNoSpam() {
		Context context = getContext();
		Map<String, String> event = new LinkedHashMap<>();
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).trackEvent("EditorMarkNoSpam_Action", event);
		}
	}

	@Analytics
	private void trackMoveToBin() {
		Context context = getContext();
		Map<String, String> event = new LinkedHashMap<>();
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).trackEvent("EditorMoveToBin_Action", event);
		}
	}

	@Analytics
	private void trackDelete() {
		Context context = getContext();
		Map<String, String> event = new LinkedHashMap<>();
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).trackEvent("EditorDelete_Action", event);
		}
	}

	@Analytics
	private void trackUnsubscribe() {
		Context context = getContext();
		Map<String, String> event = new LinkedHashMap<>();
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).trackEvent("EditorUnsubscribe_Action", event);
		}
	}

}
