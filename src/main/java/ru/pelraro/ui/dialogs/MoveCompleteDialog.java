/*
 * Moves the selected mails or threads to a destination folder, or deletes them, from a completion
 * dialog with an undoable command. newInstance stores the destination folder id next to the
 * factory, undo strings and listener. runEvent derives the confirmation text and sound from that
 * id and starts a MoveMailsEvent. The event registers itself in OperationRegistry, puts the
 * returned id into a result intent, and posts delivery of that intent to the dialog through a
 * Handler.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableAction;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.OperationRegistry;
import ru.pelraro.util.sound.Sound;
import ru.pelraro.util.sound.SoundType;

public class MoveCompleteDialog extends MoveCompleteDialogBase {

	public static MoveCompleteDialogBase newInstance(long folderToId, EditorFactory f, UndoStringProvider provider, UndoPreparedListener listener) {
		MoveCompleteDialogBase dialog = new MoveCompleteDialog();
		Bundle arguments = newArguments(f, provider, listener);
		// getFolderId reads this back under the same key; if the key were absent, Bundle.getLong
		// would return 0.
		arguments.putLong("folder_id", folderToId);
		dialog.setArguments(arguments);
		return dialog;
	}

	protected long getFolderId() {
		return getArguments().getLong("folder_id");
	}

	@Override
	protected void runEvent() {
		startEvent(new MoveMailsEvent(this, getCompleteMessage(getUndoProvider(),getDataManager(),getFolderId()), getSound(), getUndoListener()));
	}

	protected Sound getSound() {
		long folderId = getFolderId();
		// sound only for moving to trash (500002) or deleting (-1)
		if(folderId == 500002L || folderId == -1L)
			return SoundType.remove();
		// Any other destination plays no sound, and the null is handed on to the event as its
		// sound.
		return null;
	}

	protected String getCompleteMessage(UndoStringProvider provider, DataManager manager, long folderId) {
		// -1: deleted, 500009: archive, 500002: trash
		if(folderId == -1L)
			return provider.getDeletedMessages(getContext());
		if(folderId == 500009L)
			return provider.getArchiveMessage(getContext());
		if(folderId == 500002L)
			return provider.getMoveToTrashMessage(getContext());

		// Other destinations are looked up only for their name; a folder that is not found passes
		// a null name to the provider.
		MailBoxFolder folder = manager.getFolder(new AccessCallBackHolder(null, null),folderId);
		String  folderName = folder != null ?  folder.getName() : null;
		return provider.getMoveToFolderMessage(getContext(), folderName);
	}

	private static class MoveMailsEvent extends UndoableDialogAccessEvent<MoveCompleteDialog> {

		private static final long serialVersionUID = 7710123174357416531L;

		protected MoveMailsEvent(MoveCompleteDialog owner, String message, Sound sound, UndoPreparedListener listener) {
			super(owner, message, sound, listener);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			super.access(accessCallBack);

			// The registry id is the undo key the result intent carries, stored as a string.
			int opId = OperationRegistry.from(getAppContextOrThrow()).register(this).intValue();

			final Intent res = getResultIntent();
			res.putExtra("extra_undo", String.valueOf(opId));
			// The dialog is captured before posting so the Runnable can reach it; inside the
			// Runnable the event detaches first and then sets the result.
			final MoveCompleteDialog dlg = getOwnerOrThrow();
			(new Handler()).post(new Runnable() {

				@Override
				public void run() {
					onDetach();
					dlg.setResult(Activity.RESULT_OK, res);
				}
			});
		}

		@Override
		UndoableAction getUndoableAction(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			MoveCompleteDialog owner = getOwnerOrThrow();
			return owner.getEditorFactory().edit(getDataManagerOrThrow()).withAccessCallBack(accessCallBack).withCallback(this).withUndoListener(new UndoPreparedCompositeListener(getUndoListeners())).forFolder(owner.getFolderId());
		}

		/**
		 * onComplete and handle are empty, so this event reports back only through the result
		 * intent posted in access.
		 */
		@Override
		protected void onComplete(@NonNull MoveCompleteDialog owner) {
		}

		@Override
		public void handle(DataManager.ValueCallback2<DataManager.CompletedCallback> call) {

		}

		@Override
		public boolean onCancelled() {
			return true;
		}

		@Override
		protected Intent getResultIntent() {
			Intent intent = new Intent();
			intent.putExtra("editor_factory", getOwnerOrThrow().getEditorFactory()).putExtra("destination_folder_id", getOwnerOrThrow().getFolderId());
			// Mail ids take priority, and thread ids are used only when there are no mail ids.
			// Only the first id goes into the extra, and nothing is added when both lists are
			// empty.
			List<String> ids = getOwnerOrThrow().getEditorFactory().getMailsIds();
			if(ids.isEmpty())
				ids = getOwnerOrThrow().getEditorFactory().getThreadsIds();
			if (!ids.isEmpty()) {
				intent.putExtra("extra_msg_id_from_complete", ids.get(0));
			}
			return intent;
		}
	}

}
