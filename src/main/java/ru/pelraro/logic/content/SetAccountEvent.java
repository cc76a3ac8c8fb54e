/*
 * Access event, tied to a mail activity, that switches the data manager's current profile to a
 * given account and handles the user's choices when that account needs sign-in. access runs the
 * switch through AccessCheckedBuilder with the authorized-access check skipped. An auth denial or
 * the sign-in button asks the activity to authorize. Disconnect logs the profile out, and onLogout
 * then opens the splash screen with the login and finishes the activity.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.AccessCheckedBuilder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.BaseMailActivity;

public abstract class SetAccountEvent<T extends BaseMailActivity> extends AuthAccessEvent<T> implements DataManager.LogoutCallback {

	private static final long serialVersionUID = 2760691669111855038L;

	private MailboxProfile mProfile;

	public SetAccountEvent(T activity, MailboxProfile profile) {
		super(activity);
		mProfile = profile;
	}

	@Override
	public void access(AccessCallBackHolder holder) throws AccessibilityException {
		// Declared final so the anonymous action below can use it.
		final CommonDataManager dataManager = getDataManager();
		new AccessCheckedBuilder<>(getActivity(), dataManager)
				.withoutAuthorizedAccessCheck()
				.doAction(new AccessControlled.Action() {
			@Override
			public void run() throws AccessibilityException {
				dataManager.setCurrentProfile(mProfile);
			}
		});
	}

	protected CommonDataManager getDataManager() {
		return CommonDataManager.getInstance(getActivity());
	}

	@Override
	public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
		getActivity().requestAuthorization(profile);
	}

	public void onSignInButtonClick() {
		getActivity().requestAuthorization(mProfile);
	}

	public void onCancelButtonClick() {

	}

	public void onDisconnectButtonClick() {
		getDataManager().logout(mProfile, this);
	}

	@Override
	public void onLogout(MailboxProfile profile) {
		openSplashWithLogin(profile.getLogin());
	}

	private void openSplashWithLogin(String login) {
		T activity = getActivity();
		// When getActivity returns null, nothing is opened or finished.
		if (activity != null) {
			SplashScreenActivity.startWithLogin(activity, login);
			activity.finish();
		}
	}

	protected String getLogin() {
		return mProfile.getLogin();
	}
}
