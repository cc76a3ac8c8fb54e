/*
 * Lets the user type a replacement phone number for the account and asks the server to start
 * confirming it. The phone editor reports validity through phoneLengthListener. That listener
 * enables the submit button and, only while the number is valid, attaches the keyboard action
 * listener, so both button and keyboard lead to submitChange. submitChange rejects a number equal
 * to the current one; otherwise it checks connectivity, disables the button and runs a
 * RequestChangePhoneEvent. The event sends the login, the token from the arguments and the entered
 * number. Its callback re-enables the button and hands the old and new tokens, code length and
 * wait time to the host.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.registration.ui.PhoneTextLengthChanged;
import ru.pelraro.ui.BackgroundPainter;
import ru.pelraro.ui.fragments.view.RegPhoneEditor;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.AddressFormatter;

public class ChangePhoneFragment extends AccountInfoFragment {

	/**
	 * The button is only enabled while the editor reports a valid number, and it stays disabled
	 * while a request is running.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitChange();
		}
	};

	/**
	 * Called by the phone editor whenever validity flips. Removing the editor action listener on
	 * invalid input means Enter, Next or Done do nothing, just like the disabled button.
	 */
	private PhoneTextLengthChanged phoneLengthListener = new PhoneTextLengthChanged() {
		@Override
		public void onPhoneValidationChanged(boolean isValid) {
			changePhoneButton.setEnabled(isValid);
			phoneEditor.setOnEditorActionListener(isValid ? editorActionListener : null);
		}
	};

	/**
	 * Installed on the editor only while the number is valid, so any submit from the keyboard
	 * already has a valid number.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL covers a hardware Enter key, and NEXT and DONE cover soft keyboard actions.
			// Returning true consumes the event, so focus does not move on.
			// A hardware Enter reports both key down and key up; only key down submits.
			if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
				submitChange();
				return true;
			}
			// Other actions return false, so the editor handles them as usual.
			return false;
		}
	};
	private View changePhoneButton;
	private RegPhoneEditor phoneEditor;
	/**
	 * Read from the key reg_token_check. It is sent with the change request and later passed to
	 * the confirmation screen next to the server's new token.
	 */
	private String regToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle; if getArguments() returns null,
		// this line throws NullPointerException.
		regToken = getArguments().getString("reg_token_check");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_phone_settings, null);
		loadAvatar(view);
		bindHeader(view);

		changePhoneButton = view.findViewById(R.id.change_phone_button);
		// Starts disabled; only phoneLengthListener enables it, once the editor reports a valid
		// number.
		changePhoneButton.setEnabled(false);
		changePhoneButton.setOnClickListener(submitClickListener);
		phoneEditor = (RegPhoneEditor) view.findViewById(R.id.phone);
		Drawable drawable = getContext().getDrawable(R.drawable.ic_login_phone);
		phoneEditor.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		phoneEditor.setPhoneTextLengthChangedListener(phoneLengthListener);
		// Focus is taken here and the keyboard is shown in onResume. SHOW_IMPLICIT is only a
		// request, which the input method may ignore.
		phoneEditor.requestFocus();

		BackgroundPainter.create(getActivity(), (ImageView) view.findViewById(R.id.picture_background), R.color.main_background_color).apply();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(phoneEditor, InputMethodManager.SHOW_IMPLICIT);
	}

	@Analytics()
	private void submitChange() {
		// Entering the number already on the account shows an error and sends no request. The
		// analytics event below is still sent in every branch while the fragment is attached.
		if (getEnteredPhone().equals(AccountPhoneSettingsActivity.getPhone(getActivity(), getAccountLogin()))) {
			ErrorReporter.from(getContext()).builder().setMessage(R.string.change_phone_phone_same).error().show();
		} else {
			// If checkNetwork returns false, no request is made and the button keeps its current
			// state.
			if (checkNetwork(R.string.no_internet_request_code)) {
				// Blocks repeated submits while the request runs; both callback paths enable the
				// button again.
				changePhoneButton.setEnabled(false);
				runAccessEvent(new RequestChangePhoneEvent(this));
			}
		}
		// A detached fragment has no activity to report through. A placeholder AnalyticsContext is
		// chosen instead, and the instanceof check below then skips sending.
		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("Action", "ConfirmNew_RequestCode");
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsTracker.from(context).sendEvent("PhoneNumber_Action", parameters);
		}
	}

	private String getEnteredPhone() {
		// This normalized form is used both for the same-number check and, through toRequestPhone,
		// for the request itself.
		return AddressFormatter.normalizePhone(phoneEditor.getPhoneNumber());
	}

	public String getRegToken() {
		return regToken;
	}

	/**
	 * Static, so it holds no implicit reference to the fragment; the owner is reached through
	 * getOwnerOrThrow and the fragment passed to getCallHandler.
	 */
	private static class RequestChangePhoneEvent extends FragmentAccessEvent<ChangePhoneFragment, DataManager.RequestProgressCallback> {

		private static final long serialVersionUID = 7265114342663981031L;

		protected RequestChangePhoneEvent(ChangePhoneFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Both lookups run before the request, so if either throws AccessibilityException,
			// nothing is sent and no progress is shown.
			CommonDataManager dataManager = getDataManagerOrThrow();
			ChangePhoneFragment fragment = getOwnerOrThrow();
			dataManager.requestChangePhone(holder, fragment.getAccountLogin(), fragment.getRegToken(), AddressFormatter.toRequestPhone(fragment.getEnteredPhone()), this);
			fragment.showProgress();
		}

		@NonNull
		@Override
		protected DataManager.RequestProgressCallback getCallHandler(@NonNull final ChangePhoneFragment fragment) {
			return new DataManager.RequestProgressCallback() {
				@Override
				public void onProgress(String newRegToken, int codeLength, int waitSeconds) {
					// Progress is hidden even when the fragment is detached. The button and host
					// are only touched while it is added.
					fragment.hideProgress();
					if (fragment.isAdded()) {
						fragment.changePhoneButton.setEnabled(true);
						// Passes the token the fragment started with and the new one from the
						// server, plus code length and wait seconds, on to the confirm-new-phone
						// screen.
						fragment.getMailboxHost().showConfirmNewPhone(fragment.regToken, newRegToken, codeLength, waitSeconds, fragment.getEnteredPhone());
					}
				}

				@Override
				public void onError(RequestError requestError) {
					fragment.hideProgress();
					if (fragment.isAdded()) {
						// The button is enabled again so the user can correct the number and retry
						// after the error is shown.
						fragment.changePhoneButton.setEnabled(true);
						fragment.onRequestError(requestError);
					}
				}
			};
		}
	}
}
