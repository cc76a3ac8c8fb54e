/*
 * A compose screen for feedback that reuses the new-mail form. It hides the address and subject
 * rows, shows a checkbox for attaching debug information, and prefills the body with device, app,
 * account, network and locale details. With the box ticked, sendFeedback runs a
 * CollectDebugInfoEvent that asks the data manager for a debug archive and shows a progress
 * dialog. When the archive is ready, sendWithDebugFile stores the file, getAttachmentsEditor adds
 * it as an attachment, and onSendPrepared deletes it. Without the box the superclass send runs at
 * once, and fillSendParams fills in the recipient, a diagnostic subject and empty Cc and Bcc.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TimeZone;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.LinkedMessage;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CollectDebugInfoDialog;
import ru.pelraro.ui.dialogs.FeedbackClosingDialog;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.ui.fragments.utils.Snackbars;

public class FeedbackFragment extends NewMailFragment {
	/**
	 * Fragment tag for the progress dialog; both showing and dismissing find the dialog by this
	 * tag.
	 */
	private static final String COLLECTING_DEBUG_INFO = "collecting_debug_info";

	/**
	 * Kept so the validator can tell whether the user changed the prefilled text.
	 */
	private String initialBody;
	/**
	 * Set only by sendWithDebugFile; while it is non-null the file is attached to the message and
	 * deleted once the send is prepared.
	 */
	private File debugInfoFile;
	private CheckBox debugInfoCheckBox;


	public static FeedbackFragment newInstance() {
		return new FeedbackFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The window resizes for the soft keyboard instead of being panned.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.createContentView(inflater, container, savedInstanceState);
		// Feedback goes to a fixed recipient, so the address, subject and divider rows are all
		// hidden.
		view.findViewById(R.id.to).setVisibility(View.GONE);
		view.findViewById(R.id.copy).setVisibility(View.GONE);
		view.findViewById(R.id.blind_copy).setVisibility(View.GONE);
		view.findViewById(R.id.copy_blind_copy).setVisibility(View.GONE);
		view.findViewById(R.id.gray_line_divider_1).setVisibility(View.GONE);
		view.findViewById(R.id.gray_line_divider3).setVisibility(View.GONE);
		view.findViewById(R.id.gray_line_divider_4).setVisibility(View.GONE);
		view.findViewById(R.id.gray_line_divider_5).setVisibility(View.GONE);
		view.findViewById(R.id.theme_layout).setVisibility(View.GONE);
		view.findViewById(R.id.subject).setVisibility(View.GONE);
		view.findViewById(R.id.subject_label).setVisibility(View.GONE);

		debugInfoCheckBox = (CheckBox) view.findViewById(R.id.checkbox_attach_debug_information);
		debugInfoCheckBox.setVisibility(View.VISIBLE);

		EditText editText = (EditText) view.findViewById(R.id.mailbox_create_new_body);
		// Built and stored here so the validator and isEmpty can compare against it later.
		initialBody = buildInitialBody();
		editText.setText(initialBody);

		return view;

	}

    private UserDataValidator.Result createBodyValidationResult() {
        return new FeedbackBodyValidator(initialBody).getValidationResult(bodyEdit.getText().toString());
    }

    @Override
    protected List<UserDataValidator.Result> getValidationResults() {
        List<UserDataValidator.Result> validationResults = new ArrayList<>();
        validationResults.add(createBodyValidationResult());
        return validationResults;
    }

    @Override
	protected void fillSendParams(SendMessagePersistParamsImpl sendParams) {
		// Cc and Bcc are forced empty, so nothing from the hidden fields is sent.
		sendParams.setTo(getFeedbackRecipient());
		sendParams.setSubject(getFeedbackSubject());
		sendParams.setMessageBodyPlain(getBodyPlainText());
		sendParams.setCc("");
		sendParams.setBcc("");
		sendParams.setLogin(getLogin());
		// The state comes from the overridden getAttachmentsEditor, so it includes the debug file
		// once one is set.
		sendParams.saveAttachmentsEditorState(getAttachmentsEditor().getState());
		sendParams.setSendMessageType(getSendMessageType());
	}

	@Override
	protected AttachmentsEditor getAttachmentsEditor() {
		// With a debug file set, a new editor built from the base one gets the file added; without
		// one, the base editor is returned as is.
		AttachmentsEditor attachmentsEditor = super.getAttachmentsEditor();
		if (null != debugInfoFile) {
			attachmentsEditor = new AttachmentsEditor(attachmentsEditor);
			attachmentsEditor.addAttachment(debugInfoFile);
		}
		return attachmentsEditor;
	}

	private String getFeedbackRecipient() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A non-empty override in the default shared preferences takes priority over the recipient
		// from resources.
		String recipient = sp.getString("preference_feedback_account_override", "");
		if (TextUtils.isEmpty(recipient)) {
			recipient = getString(R.string.feedback_email);
		}
		return recipient;
	}

	private String getFeedbackSubject() {
		// Builds "App|Android <release>|<model>|<app name> <app version>, google|<subject text>"
		// from build info and string resources.
		StringBuilder builder = new StringBuilder();
		builder.append("App|Android ");
		builder.append(Build.VERSION.RELEASE);
		builder.append("|");
		builder.append(Build.MODEL);
		builder.append("|");
		builder.append(getActivity().getResources().getString(R.string.about_dialog_app_name));
		builder.append(" ");
		builder.append(getActivity().getResources().getString(R.string.app_version));
		builder.append(", google");
		builder.append("|");
		builder.append(subjectEdit.getText().toString());
		return builder.toString();
	}

	private String buildInitialBody() {
		StringBuilder sb = new StringBuilder();
		// Three leading newlines leave room for the user's text above the marker lines; isEmpty
		// checks for this prefix.
		sb.append("\n")
				.append("\n")
				.append("\n")
				.append("=====").append("\n")
				.append(getString(R.string.feedback_please_text))
				.append("=====").append("\n");

		sb.append(getString(R.string.feedback_os)).append(Build.VERSION.RELEASE).append(", ").append(Build.DISPLAY).append("\n");

		// This is the version constant compiled into the Play services client library, not a value
		// read from the device.
		int playServicesVersion =
				GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

		sb.append(getString(R.string.google_play_services)).append(": ").append(playServicesVersion).append("\n");
		sb.append(getString(R.string.feedback_device)).append(getDeviceName()).append("\n");
		sb.append(getString(R.string.feedback_app)).append(getActivity().getResources().getString(R.string.app_version)).append(", google\n");
		sb.append(getString(R.string.feedback_user)).append(getAccountLogins()).append("\n");
		sb.append(getString(R.string.feedback_accounts_count)).append(getMailboxProfiles().size()).append("\n");
		sb.append(getString(R.string.feedback_net_status)).append(getNetworkStatus(getActivity().getApplicationContext())).append("\n");

		String language = getString(R.string.feedback_language);
		String country = getString(R.string.feedback_country);

		// getISO3Language and getISO3Country throw MissingResourceException when no three-letter
		// code exists; the fallback writes the locale's string form instead.
		try {
			language = language + getResources().getConfiguration().locale.getISO3Language() + "\n";
			country = country + getResources().getConfiguration().locale.getISO3Country() + "\n";
		} catch (MissingResourceException ex) {
			language = language + getResources().getConfiguration().locale + "\n";
			country = country + getResources().getConfiguration().locale + "\n";
		}

		sb.append(language);
		sb.append(country);

		// Writes the short standard-time name of the default time zone, followed by its ID.
		sb.append(getString(R.string.time_zone))
				.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
                .append(" ")
                .append(TimeZone.getDefault().getID())
                .append("\n");

		return sb.toString();
	}

	private String getAccountLogins() {
		StringBuilder result = new StringBuilder();
		// Each login is followed by ", " and the last separator is then removed, so logins a and b
		// give "a, b"; with no profiles the result is empty.
		for (MailboxProfile profile : getMailboxProfiles()) {
			result.append(profile.getLogin()).append(", ");
		}
		return removeTrailingSeparator(result).toString();
	}

	private static StringBuilder removeTrailingSeparator(StringBuilder builder) {
		// Example: in "a, b, " the last ", " starts at index 4, and replace cuts from there to the
		// end. With no separator the builder is returned unchanged.
		int index = builder.lastIndexOf(", ");
		return index < 0 ? builder : builder.replace(index, builder.length(), "");
	}

	private List<MailboxProfile> getMailboxProfiles() {
		return dataManager.getAllProfiles();
	}


	/**
	 * Gets the current network status to display in the feedback e-mail
	 */
	public static String getNetworkStatus(Context context) {
		String status;

		ConnectivityManager manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();

		// No active network, or one that is neither connected nor connecting, reports no
		// connection. Wi-Fi uses a fixed string, mobile uses the platform subtype name, and any
		// other type is reported as unknown.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				status = context.getString(R.string.feedback_wifi_connection);
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				status = netInfo.getSubtypeName();
			} else {
				status = context.getString(R.string.feedback_unknown_connection);
			}
		} else {
			status = context.getString(R.string.feedback_no_connection);
		}

		return status;
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The case-sensitive prefix check avoids repeating the maker: manufacturer "Acme" gives
		// "Acme One" both for model "Acme One" and for model "One".
		if (model.startsWith(manufacturer)) {
			return model;
		}
		return manufacturer + " " + model;
	}

	@Override
	public boolean isEmpty() {
		// The body counts as untouched while it still starts with the three blank lines of the
		// prefilled text, whatever follows them.
		return !getAttachmentsEditor().hasAttachments() && bodyEdit.getText().toString().startsWith("\n\n\n") && subjectEdit.getText().toString().length() == 0;
	}

	@Override
	public void showClosingDialog() {
		// The snackbar's action opens the closing dialog; the dialog is not shown directly.
		Snackbars.with(getActivity())
				.setAction(new Runnable() {
					@Override
					public void run() {
						new FeedbackClosingDialog().show(getFragmentManager(), "feedback_closing_dialog");
					}
				}).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The attach item is added before the superclass adds its own items.
		addAttachMenuItem(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void addAttachMenuItem(Menu menu) {
		MenuItem menuItem = menu.add(0, R.id.action_add_attach, 0, R.string.action_attach_add);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem.setIcon(R.drawable.ic_action_attach);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the attach item is handled here; every other item goes to the superclass.
		if (item.getItemId() != R.id.action_add_attach) {
			return super.onOptionsItemSelected(item);
		}
		onAddAttachClicked();

		return true;
	}

	@Analytics
	@Override
	protected void sendFeedback() {
		// With the box ticked, sending waits for the debug archive. Otherwise it sends now, and
		// passing null clears any earlier debug file.
		if (debugInfoCheckBox!=null && debugInfoCheckBox.isChecked()) {
			runAccessEvent(new CollectDebugInfoEvent(this));
		} else {
			sendWithDebugFile(null);
		}
		// The event is tracked only while the fragment is attached; a detached fragment gets an
		// AnalyticsContext and tracking is skipped. Tracking runs right after the send or
		// collection starts, not when it finishes.
		Context ctx = isAdded()?getActivity():new AnalyticsContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "Send");
		if (!(ctx instanceof AnalyticsContext)) {
			AnalyticsTracker.from(ctx).trackEvent("Feedback_Action", params);
		}
	}

	void showCollectDebugInfoDialog(CancelableCommand cmd) {
		CollectDebugInfoDialog dlg = CollectDebugInfoDialog.newInstance(getActivity());
		dlg.setCommand(cmd);
		dlg.setTargetFragment(this, RequestCode.COLLECT_DEBUG_INFO.id());
		// Committed allowing state loss so the dialog can still be added after state was saved;
		// the target fragment and request code link it back to this fragment.
		getFragmentManager().beginTransaction().add(dlg, COLLECTING_DEBUG_INFO).commitAllowingStateLoss();
	}

	void dismissCollectDebugInfoDialog() {
		// If no dialog is found, for example because it was already dismissed, nothing happens.
		Fragment fragment = getFragmentManager().findFragmentByTag(COLLECTING_DEBUG_INFO);
		if (fragment != null) {
			((CollectDebugInfoDialog) fragment).dismissAllowingStateLoss();
		}
	}

	private void sendWithDebugFile(File debugInfoFile) {
		// Stored before the superclass send so that getAttachmentsEditor and onSendPrepared can
		// see the file.
		this.debugInfoFile = debugInfoFile;
		super.sendFeedback();
	}

	@Override
	protected void onSendPrepared(LinkedMessage message) {
		super.onSendPrepared(message);
		// The temporary archive is deleted through the data manager once the send is prepared.
		if (null != debugInfoFile) {
			dataManager.deleteFile(debugInfoFile);
		}
	}

	public static class CollectDebugInfoEvent extends FragmentAccessEvent<FeedbackFragment, DataManager.DebugInfoCallback> {
		private static final long serialVersionUID = -5773375673802394317L;

		protected CollectDebugInfoEvent(FeedbackFragment ref) {
			super(ref);
		}

		@Override
		public void access(AccessCallBackHolder dataManager) throws AccessibilityException {
			// The event itself is the callback target, and the returned command is handed to the
			// progress dialog.
			CancelableCommand cmd = getDataManagerOrThrow().createDebugArchive(this);
			getOwnerOrThrow().showCollectDebugInfoDialog(cmd);
		}

		@NonNull
		@Override
		protected DataManager.DebugInfoCallback getCallHandler(@NonNull final FeedbackFragment fragment) {
			return new DataManager.DebugInfoCallback() {
				@Override
				public void onCollected(File debugInfoFile) {
					// The send starts before the progress dialog is dismissed.
					fragment.sendWithDebugFile(debugInfoFile);
					fragment.dismissCollectDebugInfoDialog();
				}

				@Override
				public void onFailed() {
					// On failure only the dialog is dismissed, and no feedback is sent.
					fragment.dismissCollectDebugInfoDialog();
				}
			};
		}
	}
}
