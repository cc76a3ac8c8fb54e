/*
 * A loading dialog shown while image attachments are scaled. Cancelling it with the back key runs
 * a cancel command supplied by the caller, and a touch outside does not cancel it.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import aol.mail.login.app.R;

import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.uikit.dialog.LoadingDialog;

public class ScaleImagesProgressDialog extends LoadingDialogFragment {

	/**
	 * Not kept in the arguments, so it is not restored after recreation. While it is null,
	 * cancelling does nothing.
	 */
	private CancelableCommand cancelCommand;

	public static ScaleImagesProgressDialog newInstance(Context context) {
		ScaleImagesProgressDialog dialog = new ScaleImagesProgressDialog();
		dialog.setArguments(buildArguments(context.getString(R.string.send_mail_scale_image_attachments_progress)));
		return dialog;
	}

	public void setCancelCommand(CancelableCommand cancelCommand) {
		this.cancelCommand = cancelCommand;
	}

	@Override
	protected LoadingDialog createDialog(Bundle savedInstanceState) {
		LoadingDialog dialog = super.createDialog(savedInstanceState);
		// Overrides the true value the parent has just set.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelCommand != null) {
			cancelCommand.cancel();
		}
	}
}
