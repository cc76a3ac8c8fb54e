/*
 * Saves a message's attachments to storage as an access event, showing a cancelable progress
 * dialog while the save command runs. access passes the attachments, sender, message id and
 * optional target directory to the data manager, together with a progress handler and this event,
 * and then adds a progress dialog that holds the returned command. The dialog is added under a
 * fixed tag, so onAttach and onDetach can find it again to re-point or clear its target fragment
 * as the owner comes and goes. The callback from getCallHandler closes the dialog and then hands
 * the saved files to the subclass, or reports an error.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import aol.mail.login.app.R;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.MessageDialogFragment;
import ru.pelraro.ui.dialogs.ProgressDialog;
import ru.pelraro.ui.dialogs.DialogFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logLevel = Level.D, logTag = "AbstractSaveAttachesEvent")
public abstract class AbstractSaveAttachesEvent<T extends BaseMailboxFragment> extends WriteExternalStoragePermissionCheckEvent<T, DataManager.AttachmentsUploadCallback> {

	private static final long serialVersionUID = 1335363094720258491L;

	private static final Log log = Log.getLog(AbstractSaveAttachesEvent.class);

	/**
	 * The progress dialog is added and later looked up under this tag, so the show, dismiss and
	 * target helpers must all use the same value.
	 */
	public static final String TAG_SAVE_ATTACHES_PROGRESS_DIALOG = "save_all_attaches_dialog";

	private final Collection<AttachInformation> mAttaches;

	private final String mFrom;

	private final String mMsgId;

	/**
	 * Null when the four-argument constructor is used; it is passed unchanged to saveAttaches and
	 * to onSuccessComplete.
	 */
	private final String mDirForSaving;

	/**
	 * Created once for the owner and attached and detached along with the fragment in onAttach and
	 * onDetach.
	 */
	private final SaveAttachesProgressHandler<T> mProgressHandler;

	protected AbstractSaveAttachesEvent(T owner, Collection<AttachInformation> attaches, String msgId, String from) {
		this(owner, attaches, msgId, from, null);
	}

	protected AbstractSaveAttachesEvent(T owner, Collection<AttachInformation> attaches, String msgId, String from, String dirForSaving) {
		super(owner);
		mAttaches = attaches;
		mMsgId = msgId;
		mFrom = from;
		mDirForSaving = dirForSaving;
		mProgressHandler = new SaveAttachesProgressHandler<T>(owner);
	}

	@Override
	public void access(AccessCallBackHolder holder) throws AccessibilityException {
		super.access(holder);
		CancelableCommand command = getDataManagerOrThrow().saveAttaches(holder, mAttaches, mFrom, mMsgId, mDirForSaving, mProgressHandler, this);
		// The dialog is shown only after saveAttaches returns, because it is given the returned
		// command so that cancelling the dialog can cancel the save.
		showProgressDialog(((BaseMailboxFragment)getOwnerOrThrow()).getResources().getText(R.string.downloading), command, ((BaseMailboxFragment)getOwnerOrThrow()).getFragmentManager());
	}

	@SuppressLint("NewApi")
	protected void showAttachesDownloadProgressDialog(String initMessage, CancelableCommand command, FragmentManager fragmentManager) {
		// The progress maximum is the combined size of every attachment, narrowed to int.
		ProgressDialog progressDialog = DialogFactory.createProgressDialog(initMessage, (int)Attach.calcTotalAttachesSize(mAttaches));
		progressDialog.setCancelableCommand(command);
		progressDialog.setTargetFragment((Fragment)getOwner(), RequestCode.PROGRESS.id());
		fragmentManager.beginTransaction()
				.add(progressDialog, TAG_SAVE_ATTACHES_PROGRESS_DIALOG)
				.commitAllowingStateLoss();
	}

	private void showProgressDialog(CharSequence text, CancelableCommand command, FragmentManager fragmentManager) {
		showAttachesDownloadProgressDialog(text.toString(), command, fragmentManager);
	}

	private void dismissAttachesDialog(T fragment) {
		MessageDialogFragment messageDialogFragment = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
		// Dismisses only a tagged dialog that is still showing, so a second completion call finds
		// nothing to close and does nothing.
		if (messageDialogFragment != null && messageDialogFragment.isShowing()) {
			messageDialogFragment.dismissAllowingStateLoss();
		}
	}

	private MessageDialogFragment findProgressDialog(T fragment, String tag) {
		// Returns null when no fragment with the tag is added.
		return (MessageDialogFragment) fragment.getFragmentManager().findFragmentByTag(tag);
	}

	private void showLoadError(FragmentActivity activity) {
		ErrorReporter.from(activity)
				.builder().setMessage(R.string.error_loading_all_files)
				.show();
	}

	@Override
	public void onAttach(T fragment) {
		log.d("onAttach");
		log.d("mProgressHandler" + mProgressHandler);
		super.onAttach(fragment);
		mProgressHandler.onAttach(fragment);
		// Re-targets an existing progress dialog to the newly attached fragment, so dialog results
		// reach the live fragment instance.
		setDialogTarget(fragment);
	}

	@Override
	public void onDetach() {
		log.d("onDetach");
		log.d("mProgressHandler" + mProgressHandler);
		// The dialog target is cleared before detaching so the dialog does not keep pointing at
		// the departing fragment; this step is skipped when there is no owner.
		T fragment = getOwner();
		if (fragment != null) {
			clearDialogTarget(fragment);
		}
		super.onDetach();
		mProgressHandler.onDetach();
	}

	private void setDialogTarget(T fragment) {
		MessageDialogFragment dialog = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
		if (dialog != null) {
			dialog.setTargetFragment(fragment, RequestCode.PROGRESS.id());
		}
	}

	private void clearDialogTarget(T fragment) {
		MessageDialogFragment messageDialogFragment = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
		if (messageDialogFragment != null) {
			messageDialogFragment.setTargetFragment(null, RequestCode.UNKNOWN.id());
		}
	}

	/**
	 * Error path shared by onFailed and onAttachNotFound: the dialog is closed first, and the
	 * error is shown only while the fragment still has an activity.
	 */
	public void onErrorComplete(T fragment) {
		dismissAttachesDialog(fragment);
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			showLoadError(activity);
		}
	}

	public abstract void onSuccessComplete(T fragment, String dirForSaving, Map<String, File> uploadedFiles);

	@NonNull
	@Override
	protected DataManager.AttachmentsUploadCallback getCallHandler(@NonNull final T fragment) {
		return new DataManager.AttachmentsUploadCallback() {
			@Override
			public void onUploaded(Map<String, File> uploadedFiles) {
				// The dialog is dismissed before the subclass handles the saved files.
				dismissAttachesDialog(fragment);
				onSuccessComplete(fragment, mDirForSaving, uploadedFiles);
			}

			@Override
			public void onFailed() {
				onErrorComplete(fragment);
			}

			@Override
			public void onAttachNotFound() {
				onErrorComplete(fragment);
			}
		};
	}
}
