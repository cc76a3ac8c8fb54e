/*
 * Edits a stored message that is loaded by the id in the fragment arguments.
 * loadSendParamsIfNeeded starts an access event that asks the data manager for the stored params.
 * When they arrive, onSendParamsLoaded keeps them, resets attachment scaling, picks the HTML body
 * factory and body builder, and calls onMessagePersisted, which updates the web view and marks the
 * state FILLED. fillFromSendParams copies addresses, subject, body, send date and attachments into
 * the form only while the state is still EMPTY. The state survives recreation through the saved
 * bundle but the params do not, so they are loaded again, and saveMessage writes edits back as a
 * draft under the same id.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Date;

import aol.mail.login.app.R;
import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MessageContentEntity;
import ru.pelraro.ui.fragments.mailbox.PresenterCallbackImpl;
import ru.pelraro.ui.fragments.mailbox.PresenterContract;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.email.AddressParser;

public class EditNewMailFragment extends FilledWithWebViewMailFragment {

	/**
	 * EMPTY until loaded params have been applied, then FILLED; it is kept in the saved bundle so
	 * a recreated fragment does not refill the form over the user's edits or repeat the first-load
	 * toast.
	 */
	private State state = State.EMPTY;
	/**
	 * Not saved in the bundle, so it is null after recreation until the draft loads again; most
	 * getters below read it without a null check and need it loaded first.
	 */
	private SendMessagePersistParamsImpl sendParams;
	private HtmlBodyFactory htmlBodyFactory;
	private BodyBuilder bodyBuilder;

	public static EditNewMailFragment newInstance(Bundle params) {
		EditNewMailFragment fragment = new EditNewMailFragment();
		fragment.setArguments(params);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the value that onSaveInstanceState writes under the same key.
			state = (State) savedInstanceState.getSerializable("current_state");
		}
	}

	@Nullable
	@Override
	protected String getAccount() {
		return getArguments().getString("account");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("current_state", state);
	}

	@Override
	protected void loadSendParamsIfNeeded(Bundle savedInstanceState) {
		// Loads only when an id was passed and no params are held yet, so a repeated call does not
		// start a second load.
		if (getArguments().containsKey("send_mail_persist_params_id") && (sendParams == null)) {
			final long sendParamsId = getSendParamsId();
			runAccessEvent(new GetSendMailPersistParams(EditNewMailFragment.this, sendParamsId));
		}
	}

	private long getSendParamsId() {
		return getArguments().getLong("send_mail_persist_params_id");
	}

	@Override
	protected boolean isFilled() {
		return state == State.FILLED;
	}

	@Override
	protected WebViewState getWebViewState() {
		return WebViewState.EMPTY_CONTENT;
	}

	@Override
	protected void fillEditableBody() {
		// Needs the params loaded; without stored attachment metadata, editing stops with an
		// exception.
		if (sendParams.getLinkedAttachMetadata() == null) {
			throw new IllegalStateException("Attempt to edit mail with null attach data");
		}
		// Line breaks stored as "<br>" become newlines before the attachment info is parsed from
		// the metadata.
		final String linkedAttachMetadata = sendParams.getLinkedAttachMetadata().replace("<br>", "\n");
		String editableBody = htmlBodyFactory.toEditableBody(getContext(), getBodyBuilder(), getBodyPlainText(),
                HtmlBodyFactory.AttachInfo.fromMetadata(linkedAttachMetadata));
		bodyEdit.setText(editableBody);
	}

	@Override
	protected void fillFromSendParams() {
		// Skipped once FILLED, so a restored fragment keeps what the user typed.
		if (state == State.EMPTY && sendParams != null) {
			toTokens = AddressParser.parseTokens(sendParams.getTo());
			ccTokens = AddressParser.parseTokens(sendParams.getCc());
			bccTokens = AddressParser.parseTokens(sendParams.getBcc());
			bodyPlain = sendParams.getMessageBodyPlain();
			subjectText = sendParams.getSubject();
			setSendDate(getSendDate());
			restoreAttachments(sendParams.createAttachmentsEditor().getState());
		}
	}

	@Nullable
	private Date getSendDate() {
		// A stored value of 60 becomes a Date 60000 ms after the epoch; a value of 0 or below
		// gives null, meaning no send date.
		final long sendDate = sendParams.getSendDate();
		// the stored send date is in seconds
		return sendDate > 0 ? new Date(sendDate * 1000) : null;
	}

	@Override
	public boolean isEmpty() {
		// The form counts as empty only with no attachments, all three address fields blank, an
		// empty subject and a body still equal to the initial body, so an untouched template body
		// is not counted as content.
		return
			!getAttachmentsEditor().hasAttachments()
					&& TextUtils.isEmpty(toView.getAddressesText())
					&& TextUtils.isEmpty(ccView.getAddressesText())
					&& TextUtils.isEmpty(bccView.getAddressesText())
					&& bodyEdit.getText().toString()
					.equals(getInitialBody())
					&& subjectEdit.getText().length() == 0;
	}

	@Override
	protected void onMessagePersisted() {
		super.onMessagePersisted();
		// The error id is checked for null first, and only an invalid send date error gets extra
		// handling here.
		if (sendParams.getErrorStatusId() != null && getErrorStatus() == MailCommandStatus.SimpleErrorStatusFactory.INVALID_SEND_DATE) {
			handleInvalidSendDate();
		}
		updateWebViewState();
		// Set after the web view update so isFilled turns true only once the stored content is in
		// place; the options menu is then rebuilt to match.
		state = State.FILLED;
		getActivity().invalidateOptionsMenu();
	}


	private void updateWebViewState() {
		// Only the existing-forward and existing-reply factories keep a web view: an EMPTY_CONTENT
		// view is first switched to CLOSED, then the HTML body is loaded with an empty plain body
		// and the stored attachment info. Any other factory deletes the view.
		if (htmlBodyFactory == HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD
				|| htmlBodyFactory == HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY) {
			if (getCurrentWebViewState() == WebViewState.EMPTY_CONTENT) {
				setWebViewState(WebViewState.CLOSED);
			}
			final HtmlBodyFactory.AttachInfo attachInfo = HtmlBodyFactory.AttachInfo.fromMetadata(sendParams.getLinkedAttachMetadata());
			loadHtmlBody(htmlBodyFactory
					, HtmlBodyFactory.PlainBody.create()
					, attachInfo, getBodyBuilder());
		} else {
			setWebViewState(WebViewState.DELETED);
		}
	}

	@Override
	protected String getLinkedAttachMetadata() {
		return sendParams.getLinkedAttachMetadata();
	}

	@Override
	protected boolean hasInlineAttaches() {
		return sendParams.isHasInlineAttaches();
	}

	@Override
	protected BodyBuilder getBodyBuilder() {
		return bodyBuilder;
	}

	private void initHtmlBodyFactory() {
		// Resolves the factory from the identifier stored in the params; getHtmlBodyFactory
		// repeats the same lookup on each call.
		htmlBodyFactory = HtmlBodyFactory.get(sendParams.getHtmlBodyFactory());
	}

	private void initBodyBuilder() {
		// getBodyBuilder returns null until this runs after the params load.
		bodyBuilder = MessageContentEntity.fromLinked(sendParams);
	}

	@NonNull
	@Override
	protected HtmlBodyFactory getHtmlBodyFactory() {
		return HtmlBodyFactory.get(sendParams.getHtmlBodyFactory());
	}

	@Override
	protected PresenterContract.PresenterCallback createPresenterCallback() {
		return new PresenterCallbackImpl(getAttachmentsEditor());
	}

	private MailCommandStatus.SimpleErrorStatusFactory getErrorStatus() {
		return MailCommandStatus.SimpleErrorStatusFactory.get(sendParams.getErrorStatusId());
	}

	@Override
	public String getBodyHtml(HtmlBodyFactory.PlainBody plainBody) {
		Context context = getContext().getApplicationContext();
		// The active factory builds the HTML, with attachment info parsed from the stored
		// metadata.
		return getActiveHtmlBodyFactory().getBodyHtml(context, plainBody, getLogin(), getSenderName()
				, getBodyBuilder(), HtmlBodyFactory.AttachInfo.fromMetadata(getLinkedAttachMetadata()), true);
	}

	@Override
	protected void setBodyText(String bodyText) {
		bodyEdit.setText(bodyText);
	}

	@Override
	protected void saveMessage(SendMessagePersistParamsImpl sendParams, DataManager.ResultHandler<DataManager.SendMessageCallback> callback) {
		// Saves under the id from the arguments, the same one the draft was loaded from.
		dataManager.saveDraft(getSendParamsId(), sendParams, callback);
	}

	// No stored params for this id: report the message as sent and open the folder list
	private void onSendCancelled() {
		// Cleared so the getters that check for null fall back to the superclass values.
		sendParams = null;
		final String account = getArguments().getString("account");
		// Nothing happens without an account argument. Otherwise the folder list opens in a new
		// task with a fixed folder id, activities above it are cleared, and the host activity
		// finishes.
		if (!TextUtils.isEmpty(account)) {
			showToast(R.string.message_sent);
			final Intent intent = new Intent();
			intent.setAction(getString(R.string.action_open_messages_folder));
			intent.putExtra("account", account);
			intent.putExtra("folder_id", 500000L);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
	}

	private void onSendParamsLoaded(SendMessagePersistParamsImpl params) {
		sendParams = params;
		// Order matters: scaling is reset and the factory and builder are set before
		// onMessagePersisted, which reads them through updateWebViewState.
		resetAttachScale();
		initHtmlBodyFactory();
		initBodyBuilder();
		// The toast appears only on the first load; after recreation the state is already FILLED.
		if (state == State.EMPTY) {
			showToast(R.string.send_message_was_cancelled);
		}
		onMessagePersisted();
	}

	private void showToast(int resourceId) {
		final ErrorReporter errorReporter = ErrorReporter.from(getContext());
		errorReporter.builder().setMessage(resourceId).show();
	}

	private void resetAttachScale() {
		// Each attachment goes back to a scale factor of 1 and a scaled size of 0.
		for (AttachPersistInfo attachPersistInfo : sendParams.getAttachInfos()) {
			attachPersistInfo.setScaleFactor(1);
			attachPersistInfo.setScaledSize(0L);
		}
	}

	@Override
	public SendMessageType getSendMessageType() {
		// Before the params load, the superclass value is used; getSendingModeMessageId below
		// falls back the same way.
		if (sendParams != null) {
			return sendParams.getSendMessageType();
		}
		return super.getSendMessageType();
	}

	@Override
	protected String getSendingModeMessageId() {
		if (sendParams != null) {
			return sendParams.getSendingModeMessageId();
		}
		return super.getSendingModeMessageId();
	}


	/**
	 * Static, so it holds no implicit reference to the fragment; the fragment reaches the
	 * callbacks only through getCallHandler.
	 */
	private static class GetSendMailPersistParams
			extends FragmentAccessEvent<EditNewMailFragment, DataManager.SendParamsCallback> {

		private long mPersistParamsId;

		GetSendMailPersistParams(EditNewMailFragment ref, long persistParamsId) {
			super(ref);
			mPersistParamsId = persistParamsId;
		}

		@Override
		public void access(AccessCallBackHolder dataManager) throws AccessibilityException {
			// Passes itself as the callback target; the data manager reports back through the
			// handler built below.
			getDataManagerOrThrow().loadDraft(mPersistParamsId, this);
		}

		@NonNull
		@Override
		protected DataManager.SendParamsCallback getCallHandler(@NonNull final EditNewMailFragment fragment) {
			return new DataManager.SendParamsCallback() {
                @Override
                public void onLoaded(SendMessagePersistParamsImpl params) {
                    // A found draft is applied, and a missing one leads to onSendCancelled.
                    fragment.onSendParamsLoaded(params);
                }

                @Override
                public void onNotFound() {
                    fragment.onSendCancelled();
                }
            };
		}
	}

	private enum State {
		FILLED,
		EMPTY,
	}

}
