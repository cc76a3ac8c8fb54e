/*
 * Folder picker dialog that lists the account's folders, leaving out any excluded ids, and reports
 * the chosen one to its target fragment. createAdapter builds the adapter and at once starts a
 * GetFoldersEvent for the account. loadFolders runs a LoadFoldersEvent, which loads folders
 * through the data manager and fills the adapter directly. The selection goes back through the
 * target's onActivityResult with the folder id and name.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentPlaceholder;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.FolderBase;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.fragments.adapter.FolderListAdapter;
import ru.pelraro.ui.fragments.adapter.FoldersAdapter;

public class FoldersDialog extends BaseListDialog implements FoldersView {
	/**
	 * The common arguments come from createArguments with null as the second value. The account
	 * name is added under its own key, which createAdapter reads.
	 */
	public static BaseListDialog newInstance(String accountName, @StringRes int title, long... excludeIds) {
		FoldersDialog fragment = new FoldersDialog();
		Bundle args = createArguments(title, null, excludeIds);
		args.putString("extra_account_name", accountName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected FolderListAdapter createAdapter(Context context) {
		String accountName = getArguments().getString("extra_account_name");
		FoldersAdapter adapter = new FoldersAdapter(context, getExcludedFolderIds());
		requestFolders(context, accountName);
		return adapter;
	}

	@Override
	protected void loadFolders() {
		runEvent(new LoadFoldersEvent(this));
	}

	private void requestFolders(Context context, String accountName) {
		runEvent(new GetFoldersEvent(this, accountName));
	}

	@Override
	public void showFolders(List<MailBoxFolder> folders) {
		getAdapter().setFolders(folders);
	}

	/**
	 * With no target fragment the selection is dropped. Otherwise the result goes straight to the
	 * target's onActivityResult with RESULT_OK and the target request code.
	 */
	@Override
	protected void onFolderSelected(Folder folder) {
		if (getTargetFragment() != null) {
			Intent data = new Intent();
			data.putExtra("folder_id", folder.getId());
			data.putExtra("folder_name", folder.getName(getActivity()));
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
	}

	private static class LoadFoldersEvent extends FragmentAccessEvent<BaseListDialog, ContentPlaceholder> {

		private static final long serialVersionUID = 4919152619948761596L;

		protected LoadFoldersEvent(BaseListDialog owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// The loaded list passes through FolderBase.foldersWithoutAllMail before it reaches
			// the adapter, and onEventComplete is called once the adapter has it.
			List<MailBoxFolder> folders = FolderBase.foldersWithoutAllMail(getDataManagerOrThrow().loadFolders(accessCallBack));
			getOwnerOrThrow().getAdapter().setFolders(folders);
			onEventComplete();
		}

		@NonNull
        @Override
		protected ContentPlaceholder getCallHandler(@NonNull BaseListDialog owner) {
			return new ContentPlaceholder();
		}
	}

	private static final class GetFoldersEvent extends ru.pelraro.logic.content.GetFoldersEvent<FoldersDialog> {

		private static final long serialVersionUID = -3217559768437682474L;

		protected GetFoldersEvent(FoldersDialog owner, String accountName) {
			super(owner, accountName);
		}

		/**
		 * Completion only unregisters this event from the owning dialog, which then stops tracking
		 * it as a detachable.
		 */
		@Override
		public void onEventComplete() {
			getOwnerOrThrow().unregisterDetachable(this);
		}
	}
}
