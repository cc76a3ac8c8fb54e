/*
 * Moves the selected items to a folder without undo. newInstance stores the folder id beside the
 * factory arguments, and runEvent starts a MoveToFolderEvent. Its access asks the factory's editor
 * to move the items into that folder, with the event as callback. On completion the call handler
 * plays the remove sound, dismisses the dialog and finishes the event; cancelling also dismisses
 * the dialog.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.SoundType;

public class MoveToFolderCompleteDialog extends AccessEventDialogBase {

	public static MoveToFolderCompleteDialog newInstance(@NonNull EditorFactory factory, long folderId) {
		Bundle args = createFactoryArguments(factory);
		args.putLong("extra_folder_id", folderId);
		MoveToFolderCompleteDialog dialog = new MoveToFolderCompleteDialog();
		dialog.setArguments(args);
		return dialog;
	}

	private long getFolderId() {
		return getArguments().getLong("extra_folder_id");
	}

	@Override
	protected void runEvent() {
		startEvent(new MoveToFolderEvent(this));
	}


	private static class MoveToFolderEvent extends FragmentAccessEvent<MoveToFolderCompleteDialog, DataManager.CompletedCallback> {

		private static final long serialVersionUID = 7047625379900899878L;

		MoveToFolderEvent(MoveToFolderCompleteDialog dialog) {
			super(dialog);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			MoveToFolderCompleteDialog ownerOrThrow = getOwnerOrThrow();
			// The value returned by forFolder is not kept; completion arrives through the handler
			// built in getCallHandler.
			ownerOrThrow.getEditorFactory().edit(getDataManagerOrThrow()).withCallback(this).forFolder(ownerOrThrow.getFolderId());
		}

		@Override
		public boolean onCancelled() {
			final MoveToFolderCompleteDialog owner = getOwner();
			if (owner != null) {
				// The owner can already be gone, so dismissal is skipped when getOwner returns
				// null. dismissAllowingStateLoss lets this succeed even after the dialog's state
				// was saved.
				owner.dismissAllowingStateLoss();
			}
			return true;
		}

		@Override
		@NonNull
		protected DataManager.CompletedCallback getCallHandler(@NonNull final MoveToFolderCompleteDialog dialog) {
			return new DataManager.CompletedCallback() {
				@Override
				public void onCompleted() {
					SoundService.from(dialog.getContext()).play(SoundType.remove());
					dialog.dismissAllowingStateLoss();
					onEventComplete();
				}
			};
		}
	}

}
