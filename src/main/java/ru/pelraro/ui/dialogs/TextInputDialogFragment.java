/*
 * A base dialog with one text field, a title taken from the arguments, and OK and Cancel buttons.
 * OK calls onConfirm, while the Cancel button and any dialog cancel call onCancelAction; both
 * hooks are empty here. createInputView inflates the field and registers it, and subclasses
 * override it to configure the field further. When the field gains focus, the soft keyboard is
 * forced visible.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import aol.mail.login.app.R;

import ru.pelraro.uikit.dialog.alert.DialogBuilder;

public class TextInputDialogFragment extends AbstractAccessDialogFragment implements View.OnFocusChangeListener {

	private EditText editText;

	/**
	 * The message id is stored, but only the title is read in this class.
	 */
	protected static Bundle buildArguments(int titleId, int messageId) {
		Bundle args = new Bundle();
		args.putInt("title", titleId);
		args.putInt("message", messageId);
		return args;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		DialogBuilder builder = new DialogBuilder(context);
		LayoutInflater inflater = LayoutInflater.from(builder.getContext());
		View dlgView = createInputView(inflater);
		builder.setTitleText(getTitle());
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This listener does not dismiss the dialog; that is left to the onConfirm
				// overrides.
				onConfirm();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onCancelAction();
			}
		}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Sends a dialog cancel to the fragment's onCancel, which calls onCancelAction, so
				// the back key and the Cancel button end up on the same path.
				TextInputDialogFragment.this.onCancel(dialog);
			}
		}).setView(dlgView);
		return builder.create().getDialog();
	}

	protected View createInputView(LayoutInflater inflater) {
		View dlgView = inflater.inflate(R.layout.dlg_folder_pass, null, false);
		EditText editText = (EditText) dlgView.findViewById(android.support.v4.R.id.text);
		editText.setOnFocusChangeListener(this);
		// Stored so subclasses can reach the field through getEditText.
		setEditText(editText);
		return dlgView;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onCancelAction();
	}

	public CharSequence getTitle() {
		return getString(getArguments().getInt("title"));
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// Does nothing when there is no dialog or no window yet.
			if (getDialog() != null) {
				Window window = getDialog().getWindow();
				if (window != null)
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
	}

	protected void onConfirm() {
	}

	protected void onCancelAction() {
	}
}
