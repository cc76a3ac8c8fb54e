/*
 * An indeterminate loading dialog that shows the message from its arguments, or the default
 * loading text when there is none. Cancelling it reports to the target fragment under the
 * CANCEL_LOADING request code.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import aol.mail.login.app.R;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.LoadingDialog;

public class LoadingDialogFragment extends MessageDialogFragment {

	public static LoadingDialogFragment newInstance(String message) {
		LoadingDialogFragment progress = new LoadingDialogFragment();
		progress.setArguments(buildArguments(message));
		return progress;
	}

	public static Bundle buildArguments(String message) {
		Bundle args = new Bundle();
		args.putString("message", message);
		return args;
	}

	@Override
	protected LoadingDialog createDialog(Bundle savedInstanceState) {
		LoadingDialog dialog = new LoadingDialog(getActivity());
		// Can be cancelled both by the back key and by a touch outside the dialog.
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(true);
		applyMessage(dialog);
		return dialog;
	}

	@Override
	protected void onCancelAction() {
		if (getTargetFragment() != null) {
			// Sends RESULT_OK with null data; the request code is what marks the result as a
			// cancellation. Nothing is sent when there is no target.
			getTargetFragment().onActivityResult(RequestCode.CANCEL_LOADING.id(), Activity.RESULT_OK, null);
		}
	}

	private void applyMessage(LoadingDialog dialog) {
		// Missing arguments, or a null or empty message, fall back to the default text.
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("message"))) {
			dialog.setMessage(getArguments().getString("message"));
		} else {
			dialog.setMessage(getResources().getText(R.string.loading));
		}
	}
}
