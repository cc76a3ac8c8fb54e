/*
 * A dialog for editing a name: the field starts with the previous name, and the trimmed new name
 * goes to the target fragment once the validator from the arguments accepts it. The arguments
 * carry the title, login, previous name and validator. On success the result intent holds all of
 * them, plus the new name under "arg_name".
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.fragments.mailbox.MailboxViewFragment;
import ru.pelraro.util.reporter.ErrorReporter2;

public class ChangeNameDialogFragment extends TextInputDialogFragment {
	private EditText editText;

	public static ChangeNameDialogFragment newInstance(int title, String login, String name, UserDataValidator validator) {
		// Rejected up front because createInputView calls name.length() to place the cursor.
		if (name == null) {
			throw new IllegalArgumentException("name == null");
		}

		ChangeNameDialogFragment f = new ChangeNameDialogFragment();
		f.setArguments(buildNameArguments(title, login, name, validator));
		return f;
	}

	protected static Bundle buildNameArguments(int title, String login, String name, UserDataValidator validator) {
		// The message slot is 0; the parent dialog reads only the title.
		Bundle args = buildArguments(title, 0);
		args.putSerializable("arg_login", login);
		args.putString("arg_prev_name", name);
		args.putSerializable("arg_validator", validator);
		return args;
	}


	@Override
	protected View createInputView(LayoutInflater inflater) {
		View view = super.createInputView(inflater);

		String name = getArguments().getString("arg_prev_name");

		// Finds the same field the parent already set up, and keeps a reference here for onConfirm
		// and onDestroyView.
		editText = (EditText) view.findViewById(android.support.v4.R.id.text);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editText.setText(name);
		// Puts the cursor after the last character; for a four-letter name the selection is 4.
		editText.setSelection(name.length());
		editText.setOnFocusChangeListener(this);

		// Limits input to 30 characters. setFilters replaces any filters the field already had.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		editText.setOnFocusChangeListener(null);
	}

	@Override
	protected void onConfirm() {
		Fragment target = getTargetFragment();
		// Without a target fragment, pressing OK does nothing. Neither branch dismisses the dialog
		// here.
		if (target != null) {
			// Trimmed before validation, so "  Ann " is checked and sent as "Ann".
			String name = editText.getText().toString().trim();
			Bundle arguments = getArguments();
			UserDataValidator validator = (UserDataValidator) arguments.getSerializable("arg_validator");

			UserDataValidator.Result nameValidationResult = validator.getValidationResult(name);
			// On an error the message is shown and no result is sent, so the user can correct the
			// name in the open dialog.
			if (nameValidationResult.isError()) {
				ErrorReporter2
						.from(getContext())
						.builder()
						.markError()
						.withText(nameValidationResult.getErrorMessage(getActivity()))
						.show();
			} else {
				Intent data = new Intent();
				// Copies every argument into the result, so the target receives the login and
				// previous name along with the new name.
				data.putExtras(getArguments());
				data.putExtra("arg_name", name);
				target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
			}
		}
	}
}
