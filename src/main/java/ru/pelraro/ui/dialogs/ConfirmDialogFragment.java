/*
 * A base OK/Cancel confirmation dialog whose title, message and editor factory come from arguments
 * built with the nested Builder. OK sends RESULT_OK carrying the editor factory, runs a subclass
 * hook, stores the "show again" choice and then dismisses. Cancel notifies cancellation and
 * dismisses. The checkbox is always inflated, but it is added to the dialog only when
 * shouldShowCheckBox returns true.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.uikit.dialog.alert.DialogBuilder;

public abstract class ConfirmDialogFragment extends ActionDialogFragment {

	private CheckBox showAgainCheckBox;

	public static class Builder {

		/**
		 * build returns this same bundle, not a copy, so calling the Builder after build changes a
		 * bundle that has already been handed out.
		 */
		private final Bundle arguments = new Bundle();

		protected Builder() {
		}

		public Builder folderId(long folderId) {
			arguments.putLong("folder_id", folderId);
			return this;
		}

		public Builder title(@StringRes int titleId) {
			arguments.putInt("title", titleId);
			return this;
		}

		public Builder message(@StringRes int messageId) {
			arguments.putInt("message", messageId);
			return this;
		}

		public Builder editorFactory(@NonNull EditorFactory editorFactory) {
			arguments.putSerializable("editor_factory", editorFactory);
			return this;
		}

		public Bundle build() {
			return arguments;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected String getMessage() {
		return getString(getArguments().getInt("message"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogBuilder builder = new DialogBuilder(getActivity());
		// Inflated even when the checkbox stays hidden, so showAgainCheckBox is set whenever
		// onCreateDialog has run.
		View checkLayout = LayoutInflater.from(builder.getContext()).inflate(R.layout.repeat_dialog_layout, null);
		showAgainCheckBox = (CheckBox) checkLayout.findViewById(R.id.show_dialog_again);
		if (shouldShowCheckBox()) {
			builder.setView(checkLayout);
		}
		return builder.setTitle(getTitleRes()).setMessage(getMessage()).setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result, the subclass hook and the preference are all handled before the
				// dialog is dismissed.
				onConfirm();
				dismissAllowingStateLoss();
			}
		}).setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissal is left to onCancelAction.
				onCancelAction();
			}
		}).applyButtonStyle().create().getDialog();
	}

	protected int getTitleRes() {
		return getArguments().getInt("title");
	}

	public boolean isShowAgainChecked() {
		return showAgainCheckBox.isChecked();
	}

	protected static Builder builder() {
		return new Builder();
	}

	protected EditorFactory getEditorFactory() {
		return (EditorFactory) getArguments().getSerializable("editor_factory");
	}

	protected EntityAction.Entity getEntity() {
		return getEditorFactory().getEntity();
	}

	protected void onConfirm() {
		sendResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory",
				getArguments().getSerializable("editor_factory")));
		onConfirmExtra();
		// Runs last, after the subclass hook.
		saveShowAgainPreference();
	}

	protected void onConfirmExtra() { // override in subclasses
	}

	protected void saveShowAgainPreference() {
		FragmentActivity context = getActivity();
		// Saves only when the fragment is shown as a dialog and offers the checkbox. The key comes
		// from the "pref_key" argument, which the Builder does not set, so callers must add it to
		// the bundle.
		if (getShowsDialog() && shouldShowCheckBox()) {
			String key = getArguments().getString("pref_key");
			// Stores the inverse: a ticked box saves false under the key.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, !isShowAgainChecked()).apply();
		}
	}

	protected void onCancelAction() {
		notifyCancelled();
		dismissAllowingStateLoss();
	}

	/**
	 * Subclasses return false to hide the box, which also skips saving the preference.
	 */
	public boolean shouldShowCheckBox() {
		return true;
	}
}
